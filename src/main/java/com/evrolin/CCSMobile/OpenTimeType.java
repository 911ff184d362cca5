/*
 * Kinds of open-time trip; Trip sets each new trip to OT_TYPE_OPEN.
 */
package com.evrolin.CCSMobile;

enum OpenTimeType
{
	OT_TYPE_OPEN,
	OT_TYPE_ADV,
	OT_TYPE_RES,
}
