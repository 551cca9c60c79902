/*
 * Holds app-wide mutable static strings; the O_ fields start out as their own key names until
 * Activity_ReOrder overwrites them with the last fetched order record.
 */
package com.garvadex.PocketTrack;

public class Constants {

	public static final String SILENT_NOTI = "true";

	public static String O_Oid = "order_id";
	public static String O_discount = "discount";
	public static String O_Status = "status";
	public static String O_Date = "date";
	public static String O_Subtotal = "subtotal";
	public static String O_MedicalName = "medical_name";
	public static String O_Contact = "contact";
	public static String O_DiscountType = "dis_type";
	public static String RatingValue = "rating";
	public static String IS_Rated = "is_rated";

}
