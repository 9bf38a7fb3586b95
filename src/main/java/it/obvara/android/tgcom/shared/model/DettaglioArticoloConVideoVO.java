/*
 * Article detail extended with an embedded video string and a connection string, both null until
 * set and stored without checks.
 */
package it.obvara.android.tgcom.shared.model;

public class DettaglioArticoloConVideoVO extends DettaglioArticoloVO {

		private String videoembedded = null;
		private String connection = null;

		public String getVideoembedded() {
			return videoembedded;
		}

		public void setVideoembedded(String videoembedded) {
			this.videoembedded = videoembedded;
		}

		public String getConnection() {
			return connection;
		}

		public void setConnection(String connection) {
			this.connection = connection;
		}
		
		
}
