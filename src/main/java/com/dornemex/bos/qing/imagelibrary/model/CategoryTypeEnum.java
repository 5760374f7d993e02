/*
 * Maps the image category kinds to the string codes "0" to "3" and classifies each kind as public
 * or private and as gallery or plain. Lookups by code, by constant name or by import/export name
 * space return null when nothing matches.
 */
package com.dornemex.bos.qing.imagelibrary.model;

import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.util.StringUtils;

public enum CategoryTypeEnum {
	PRIVATE("0"), PUBLIC("1"), PRIVATEGALLERY("2"), PUBLICGALLERY("3");
	private String type;

	private CategoryTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public boolean isPublic() {
		if ((PUBLIC == this) || (PUBLICGALLERY == this))
			return true;
		else
			return false;
	}

	/**
	 * A null or empty code returns false before any equals call, so a missing code counts as
	 * private rather than throwing.
	 */
	public static boolean isPublic(String type) {
		if (StringUtils.isEmpty(type))
			return false;
		return ((type.equals(PUBLIC.getType())) || (type.equals(PUBLICGALLERY.getType())));
	}

	public boolean isGallery() {
		if ((PRIVATEGALLERY == this) || (PUBLICGALLERY == this))
			return true;
		else
			return false;
	}

	public static boolean isGallery(String type) {
		if (StringUtils.isEmpty(type))
			return false;
		return (type.equals(PRIVATEGALLERY.getType()) || type.equals(PUBLICGALLERY.getType()));
	}

	/**
	 * Scans values() in order; a null or unknown code matches nothing, because equals against the
	 * stored code is false, and so yields null.
	 */
	public static CategoryTypeEnum getByType(String type) {
		for (CategoryTypeEnum categoryMode : values()) {
			if (categoryMode.type.equals(type)) {
				return categoryMode;
			}
		}
		return null;
	}

	public static CategoryTypeEnum getByName(String name) {
		for (CategoryTypeEnum categoryMode : values()) {
			if (categoryMode.name().equals(name)) {
				return categoryMode;
			}
		}
		return null;
	}

	/**
	 * Both system and common map to PUBLIC, so converting back from PUBLIC cannot tell which of
	 * the two name spaces it came from.
	 */
	public static CategoryTypeEnum getByNameSpace(NameSpace nameSpace) {
		if (NameSpace.user == nameSpace)
			return PRIVATE;
		else if ((NameSpace.system == nameSpace) || (NameSpace.common == nameSpace))
			return PUBLIC;
		else if (NameSpace.gallery_user == nameSpace)
			return PRIVATEGALLERY;
		else if (NameSpace.gallery_common == nameSpace)
			return PUBLICGALLERY;
		else
			return null;
	}
}
