/*
 * Base of the detail types here, holding title, date and short URL. The constructor numbers
 * instances through a counter kept in the shared Cache under a fixed key.
 */
package it.obvara.android.tgcom.shared.model;

import it.obvara.android.tgcom.shared.utils.Cache;

import java.io.Serializable;

public class DettaglioVO implements Serializable {
		
		private int internalId = -1;
		private String titolo = null;
		private String data = null;
		private String shorturl = null;
		
		private static final String INDEX_DETTAGLIO = "indexDettaglio";
		
		public DettaglioVO() {
			// With no stored counter, counting starts at 0, so the first detail gets internalId 1
			// and the next gets 2.
			Integer iDettaglio = (Integer)Cache.getInstance().getObject(INDEX_DETTAGLIO);
			if(iDettaglio==null){
				iDettaglio = 0;
			}
			iDettaglio = iDettaglio+1;
			// Writing the incremented value back lets the next construction continue from it.
			Cache.getInstance().addObject(INDEX_DETTAGLIO, iDettaglio);
			internalId = iDettaglio.intValue();
		}

		public int getInternalId() {
			return internalId;
		}


		public void setInternalId(int id) {
			this.internalId = id;
		}

		public String getTitolo() {
			return titolo;
		}

		public void setTitolo(String titolo) {
			this.titolo = titolo;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getShorturl() {
			return shorturl;
		}

		public void setShorturl(String shorturl) {
			this.shorturl = shorturl;
		}
}
