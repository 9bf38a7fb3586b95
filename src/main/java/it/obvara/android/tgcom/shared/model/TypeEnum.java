package it.obvara.android.tgcom.shared.model;

/**
 * Enums serialize by name, so renaming a constant breaks reading previously serialized LancioVO
 * objects; reordering does not.
 */
public enum TypeEnum {
	
	// headerBlock
	Lancio_flash,
	Lancio_diretta,
	Lancio_mercato_oraxora,
	Lancio_calcio_oraxora,
	News_principale,
	
	// articolo
	Articolo_standard,
	Articolo_con_fotogallery,
	Articolo_con_video,
	Articolo_senza_immagine,
	
	// video 
	Video,
	
	// fotogallery
	Fotogallery,
	
	// blog
	Lancio_blog,
	
	//link web
	Web,
	
	// sondaggio
	Sondaggio;
	


}
