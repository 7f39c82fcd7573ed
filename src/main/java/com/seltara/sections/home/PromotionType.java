/*
 * Kinds of home promotion content, plus an InvalidType fallback value.
 */
package com.seltara.sections.home;

enum PromotionType {
	eCoupon,
	POI,
	Other,
	InvalidType
}
