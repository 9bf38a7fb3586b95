/*
 * One answer of a poll: text, id, value and photo as strings, plus a vote string and an int
 * percentage. Fields are plain storage; the percentage is neither computed nor range-checked here.
 */
package it.obvara.android.tgcom.shared.model;

import java.io.Serializable;

public class SondaggioRispostaVO implements Serializable{
	
	private String risposta = null;
	private String id_risposta = null;
	private String valore_risposta = null;
	private String foto = null;
	
	/**
	 * Starts at 0, so an answer whose percentage was never set reads as 0 percent.
	 */
	private int percentage = 0;	
	private String vote = null;

public String getRisposta() {
	return risposta;
}

public void setRisposta(String risposta) {
	this.risposta = risposta;
}

public String getId_risposta() {
	return id_risposta;
}

public void setId_risposta(String id_risposta) {
	this.id_risposta = id_risposta;
}

public String getValore_risposta() {
	return valore_risposta;
}

public void setValore_risposta(String valore_risposta) {
	this.valore_risposta = valore_risposta;
}

public String getFoto() {
	return foto;
}

public void setFoto(String foto) {
	this.foto = foto;
}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

public String getVote() {
	return vote;
}

public void setVote(String vote) {
	this.vote = vote;
}

}
