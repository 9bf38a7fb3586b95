/*
 * Detail for a video item: id, description, duration, Android video link and connection, all
 * strings that start null; the accessors store and return them without checks.
 */
package it.obvara.android.tgcom.shared.model;

public class DettaglioVideoVO extends DettaglioVO {

		/**
		 * The id is a String here, unlike the int id of the live-stream detail, so no numeric
		 * parsing happens in this class.
		 */
		private String idvideo = null;	
		private String descrizione = null;
		private String durata = null;
		private String link_video_android = null;
		private String connection = null;
		
		
		public String getIdvideo() {
			return idvideo;
		}
		public void setIdvideo(String idvideo) {
			this.idvideo = idvideo;
		}
		public String getDescrizione() {
			return descrizione;
		}
		public void setDescrizione(String descrizione) {
			this.descrizione = descrizione;
		}
		public String getDurata() {
			return durata;
		}
		public void setDurata(String durata) {
			this.durata = durata;
		}
		public String getLink_video_android() {
			return link_video_android;
		}
		public void setLink_video_android(String link_video_android) {
			this.link_video_android = link_video_android;
		}

		public String getConnection() {
			return connection;
		}
		public void setConnection(String connection) {
			this.connection = connection;
		}

}
