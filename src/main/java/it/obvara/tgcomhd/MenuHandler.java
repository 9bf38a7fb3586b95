package it.obvara.tgcomhd;

import android.util.Log;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.mapping.Mapping;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * MenuHandler gestisce il menu necessario all'applicazione per funzionare
 *
 */
public class MenuHandler implements DownloadManagerListener {
	private static MenuHandler menuHandler = null;
	private static String DLTAG_MENU = "menu";
	public List<MenuItemVO> listMenuItemVO = null; 
	private NotifyMenuLoaded notifyMenuLoaded = null; 
	
	private MenuHandler() {
	}
	
	/**
	 * Get l'istanza di MenuHandler e carica il menu
	 * @return MenuHandler l'istanza di MenuHandler
	 */
	public static MenuHandler getInstance() {
		return getInstance(null);
	}
	
	/**
	 * Get l'istanza di MenuHandler e carica il menu
	 * @param notifyMenuLoaded - listener di avvenuto carimento del menu
	 * @return MenuHandler l'istanza di MenuHandler
	 */
	public static MenuHandler getInstance(NotifyMenuLoaded notifyMenuLoaded) {
		if (menuHandler == null) {
			menuHandler = new MenuHandler();
		}
		// Every call replaces the listener, so only the latest caller is notified; getInstance()
		// with no argument clears it.
		menuHandler.notifyMenuLoaded = notifyMenuLoaded;
		// If the menu is already loaded, the listener runs synchronously before return.
		// listMenuItemVO stays null until a download succeeds, so each call before then starts
		// another download.
		if (menuHandler.listMenuItemVO == null) {
			menuHandler.startLoading();
		} else {
			if (menuHandler.notifyMenuLoaded != null) {
				menuHandler.notifyMenuLoaded.onMenuLoaded();
			}
		}
		return menuHandler;
	}

	/**
	 * Inizia il caricamento del menu
	 */
	private void startLoading() {
		String menu = App.getInstance().getConfiguration().getString("menu");
		// Registered here and removed when the menu tag finishes or fails.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(menu, DLTAG_MENU, new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
	    Log.i(App.TAG, getClass().getSimpleName() + " onDownloadFinished - status: " + status + " - tag: " + tag);
		if (status == DownloadManagerStatusEnum.ConnectionSuccess) {
			if (tag.equals(DLTAG_MENU)) {
				try {
					DownloadManager.getInstance().removeDownloadListener(this);
					JSONObject jsonObjectResponse = (JSONObject) response;
					// If mapping throws, the list stays null and the listener is not called, so
					// the next getInstance retries.
					listMenuItemVO = Mapping.mapMenu(jsonObjectResponse);
					if (notifyMenuLoaded != null) {
						notifyMenuLoaded.onMenuLoaded();
					}
				} catch (Exception e) {
			        Log.e(App.TAG, e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		// On error no one is notified; the list stays null, so the next getInstance retries.
		if (tag.equals(DLTAG_MENU)) {
		    Log.e(App.TAG, getClass().getSimpleName() + " onDownloadError - status: " + status + " - tag: " + tag);
			DownloadManager.getInstance().removeDownloadListener(this);
		}
	}

	/**
	 * Imposta listener per l'avvenuto caricamento del menu
	 * 
	 * @param notifyMenuLoaded - listener di avvenuto carimento del menu
	 */
	public void setNotifyMenuLoaded(NotifyMenuLoaded notifyMenuLoaded) {
		this.notifyMenuLoaded = notifyMenuLoaded;
	}
	
	/**
	 * Interfaccia per l'avvenuto caricamento del menu
	 *
	 */
	public interface NotifyMenuLoaded {
		/**
		 * Interfaccia per l'avvenuto caricamento del menu
		 */
		public void onMenuLoaded();
	}
	
}
