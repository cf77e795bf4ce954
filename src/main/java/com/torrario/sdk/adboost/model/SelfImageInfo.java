/*
 * Serializable description of one ad image: relative path, type key matched by the image pickers,
 * pixel size and language.
 */
package com.torrario.sdk.adboost.model;

import java.io.Serializable;

public class SelfImageInfo implements Serializable {

	public String imgurl;
	public String imgtype;
	public int width;
	public int height;
	public String language;
	
	@Override
	public String toString() {
		return "[type]=" + imgtype + " [width]=" + width + " [height]=" + height;
	}

}
