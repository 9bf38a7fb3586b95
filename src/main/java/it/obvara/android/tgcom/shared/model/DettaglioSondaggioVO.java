/*
 * Extends DettaglioVO with the poll's raw String fields and its list of answers; MappingTest
 * expects an answer entry without a risposta text to be left out of that list.
 */
package it.obvara.android.tgcom.shared.model;

import java.util.ArrayList;

/**
 * Poll detail: the question, its answers and whether it is open.
 */
public class DettaglioSondaggioVO extends DettaglioVO {

	private String domanda = null;
	private String tipo_risposta = null;
	/**
	 * A String of its own; nothing here keeps it in step with the size of lista_risposte.
	 */
	private String numero_risposte = null;
	/**
	 * The feed's flag text, e.g. "1" in MappingTest, not a boolean.
	 */
	private String attivo = null;
	private String ora = null;
	/**
	 * Created empty and never replaced: with no setter, answers are added through the live list
	 * that getLista_risposte returns.
	 */
	private ArrayList<SondaggioRispostaVO> lista_risposte = new ArrayList<SondaggioRispostaVO>();

	public String getDomanda() {
		return domanda;
	}

	public void setDomanda(String domanda) {
		this.domanda = domanda;
	}

	public String getTipo_risposta() {
		return tipo_risposta;
	}

	public void setTipo_risposta(String tipo_risposta) {
		this.tipo_risposta = tipo_risposta;
	}

	public String getNumero_risposte() {
		return numero_risposte;
	}

	public void setNumero_risposte(String numero_risposte) {
		this.numero_risposte = numero_risposte;
	}

	public String getAttivo() {
		return attivo;
	}

	public void setAttivo(String attivo) {
		this.attivo = attivo;
	}

	public String getOra() {
		return ora;
	}

	public void setOra(String ora) {
		this.ora = ora;
	}

	public ArrayList<SondaggioRispostaVO> getLista_risposte() {
		return lista_risposte;
	}
}
