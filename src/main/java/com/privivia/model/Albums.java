/*
 * Holder for a list of Album objects in a public field.
 */
package com.privivia.model;

import java.util.ArrayList;

public class Albums {

	public ArrayList<Album> vAlbums;
}
