package it.obvara.android.tgcom.shared.utils;

import java.util.Hashtable;

/**
 * Cache di appoggio per gli oggetti che ho necessità di salvare/recuperare
 * velocemente
 * 
 */
public class Cache {
	/**
	 * One shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static Cache cache = null;
	private Hashtable<String, Object> hstCache = null;

	private Cache() {
		hstCache = new Hashtable<String, Object>();
	}

	public static Cache getInstance() {
		if (cache == null)
			cache = new Cache();

		return cache;
	}

	/**
	 * Aggiunge un oggetto in memoria con key
	 * 
	 * @param key
	 *            Valore con il quale si vuole linkare l'oggetto
	 * @param obj
	 *            Oggetto da salvare
	 */
	public void addObject(String key, Object obj) {
		hstCache.put(key, obj);
	}

	/**
	 * Rimuove un oggetto in memoria linkato alla key
	 * 
	 * @param key
	 */
	public void removeObject(String key) {
		hstCache.remove(key);
	}

	/**
	 * Recupera l'oggetto linkato alla key passata
	 * 
	 * @param key
	 * @return Object con key uguale alla key
	 */
	public Object getObject(String key) {
		// A missing key gives null. Hashtable rejects null, so a null key here, or a null key or
		// value in addObject, throws NullPointerException.
		if (hstCache.containsKey(key))
			return hstCache.get(key);
		else
			return null;
	}
}
