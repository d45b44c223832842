/*
 * Defines category bit values and a holder for a category's bits, title and icon resource, plus a
 * mapping from resource ids to single filter bits.
 */
package com.bralatra.psytalk;

public class Category {

	public static final String CATEGORY			= "category";
	public static final String TITLE			= "title";
	public static final String RESOURCEID		= "resourceid";

	// 게시물 안의 카테고리들
	public static final int CATEGORY_DELETED		= 0x80000000;

	/**
	 * CATEGORY_DELETED above sets the sign bit, so as an int it is negative.
	 */
	public static final int CATEGORY_REPORTED		= 0x40000000;
	public static final int CATEGORY_MY_ADVICE		= 0x20000000;
	public static final int CATEGORY_MY_ARTICLE		= 0x10000000;
	public static final int CATEGORY_UNRESOLVED		= 0x08000000;
	public static final int CATEGORY_HOT			= 0x04000000;

	public static final int DEFAULT_CATEGORY		= 0x00000100;
	/**
	 * DEFAULT_CATEGORIES and PROTECTED_CATEGORY hold the same two bits.
	 */
	public static final int DEFAULT_CATEGORIES		= 0x03000000;
	public static final int PROTECTED_CATEGORY		= 0x03000000;

	public int category				= DEFAULT_CATEGORY;
	public String title				= "title";
	public int resourceid			= R.drawable.ic_launcher;

	public Category(int category, String title, int resourceid) {
		this.category = category;
		this.title = title;
		this.resourceid = resourceid;
	}

	public static int convertResourceToCategory(int resource) {
		// Ids outside the six cases return 0, which has no bits set.
		int category = 0;

		switch (resource) {
		case R.id.myarticle: category = CATEGORY_MY_ARTICLE; break;
		case R.id.myadvice: category = CATEGORY_MY_ADVICE; break;
		case R.id.unresolved: category = CATEGORY_UNRESOLVED; break;
		case R.id.hot: category = CATEGORY_HOT; break;
		case R.id.deleted: category = CATEGORY_DELETED; break;
		case R.id.reported: category = CATEGORY_REPORTED; break;
		}

		return category;
	}

}
