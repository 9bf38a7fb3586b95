/*
 * Shows an info dialog with the app's version. The template string gets "{vn}" replaced by
 * App.VersionName and "{vc}" by App.VersionCode, then a ShinyStat "Info" page view is recorded.
 */
package it.obvara.tgcomhd.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.velnobex.utils.ShinyStat;

public class InfoDialogFragment extends SherlockDialogFragment {
	
	private String _versionName = null;
	private int _versionCode = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View dialog = inflater.inflate(R.layout.fragment_info, container);
		getDialog().setTitle(R.string.info_appname);
				
		TextView tvVersion = (TextView)dialog.findViewById(R.id.label_info_version);
		// For example, the template "v{vn} ({vc})" with name "2.1" and code 15 gives "v2.1 (15)".
		String version = TextUtils.replace(

				getActivity().getString(R.string.info_version_template),

				new String[] {
						"{vn}",
						"{vc}"
				},

				new String[] {
						App.VersionName,
						""+App.VersionCode
				}

			).toString();

		tvVersion.setText(version);

		// This second setTitle replaces the info_appname title set above.
		getDialog().setTitle(getActivity().getString(R.string.dialog_title_info));

//*                ShinyStat */
		ShinyStat.view = "Info";
        ShinyStat.category = "Info";
        ShinyStat.pageName = "Info";
		ShinyStat.getShinyStat_pageView(getActivity());		
//*              END(ShinyStat) */
		
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
