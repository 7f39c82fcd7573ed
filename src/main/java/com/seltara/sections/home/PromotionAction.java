/*
 * Actions a home promotion can trigger, with an invalid fallback value.
 */
package com.seltara.sections.home;

enum PromotionAction {
	ExternalLink,
	CategoryList,
	eCouponList,
	DetailView,
	InvalidAction
}
