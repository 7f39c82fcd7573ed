/*
 * Builds one coupon model from a JSON object and answers whether it can be downloaded, is out of
 * stock or is used. The constructor reads name, banner, id and brand with throwing getters and the
 * rest with opt* defaults. Any exception is logged, and fields not yet reached stay at their
 * initial values. The three status methods combine type, limit, download count, the redeem and
 * download flags and the two parsed dates.
 */
package com.seltara.sections.ecoupon;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ecoupon {
    
    private String name = null;
    private String banner = null;
    private String address = null;
    private JSONArray location = null;
    private String id = null;
    private String expirytime = null;
    private String tnc = null;
    private int limit;
    private int downloadCount;
    private EcouponType type;

    private EcouponMerchant merchant;
    private Boolean isRedeem;
    private Boolean isDownload;
    
    private Date redeemDate = null;
    private Date downloadDate = null;
    
    /**
     * fromBasket picks where location comes from: basket entries carry their own "address" array,
     * while other entries use the brand's "location" array. A null or empty object leaves every
     * field at its initial value.
     */
    public Ecoupon(JSONObject couponDetails, Boolean fromBasket){
        try{
            if(couponDetails != null && couponDetails.length() > 0){
                name = couponDetails.getString("name");
                banner = couponDetails.getString("banner");
                id = couponDetails.getString("id");
                JSONObject merchantObj =  couponDetails.getJSONObject("brand");
                merchant = new EcouponMerchant(merchantObj.getString("imgpath"), merchantObj.getString("name"));
                location = fromBasket ? couponDetails.optJSONArray("address") : merchantObj.optJSONArray("location");
                limit = couponDetails.optInt("limit");
                downloadCount = couponDetails.optInt("download_count");
                expirytime = couponDetails.optString("expirytime");
                type = EcouponType.getFromInt(couponDetails.optInt("type"));
                isRedeem = couponDetails.optBoolean("IsRedeem");
                isDownload = couponDetails.optBoolean("IsDownload");
                tnc = couponDetails.optString("tnc");
                
                String dateFormatted = "yyyy-MM-dd'T'HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormatted, Locale.US);
                // Timestamps carry no zone and are read as GMT+08:00 wall-clock time, so an hour
                // of 10:00 in the string is 02:00 UTC in the resulting Date.
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                
                
                // isNull is true both for an absent key and for JSON null, and the date then stays
                // null. A string that does not match the pattern throws ParseException, which the
                // catch below logs, leaving downloadDate unset as well.
                if(!couponDetails.isNull("RedeemDate")){
                    String tmpDateStr = couponDetails.optString("RedeemDate");
                    redeemDate = sdf.parse(tmpDateStr);
                    Log.d("Ecoupon","redeemDate - " + redeemDate.toString());
                }
                
                if(!couponDetails.isNull("DownloadDate")){
                    String tmpDateStr = couponDetails.optString("DownloadDate");
                    downloadDate = sdf.parse(tmpDateStr);
                    Log.d("Ecoupon","downloadDate - " + downloadDate.toString());
                }
            }
        }catch(Exception ex) {
            Log.e("Ecoupon", "JSON object parse ex - " + ex.getLocalizedMessage());
        }
    }
    
    public EcouponType getType(){
        return type;
    }
    
    public String getID(){
    	return id;
    }
    public Boolean isDownloaded(){
        return this.isDownload;
    }

    /**
     * LIMITED is downloadable only when the coupon was never downloaded and stock remains; with
     * limit 10, a count of 9 gives true and 10 gives false. UNLIMITED is downloadable when never
     * downloaded, or again once it was redeemed after its download date. A null or any other type
     * gives false.
     */
    public Boolean isDownloadable() {
    	if (type == null) {
    		return false;
    	}
    	switch (type) {
			case LIMITED:
				return !isDownload && downloadCount < limit;
			case UNLIMITED:
			{
				if (!isDownload) {
					return true;
				} else if (isRedeem && downloadDate != null && redeemDate != null) {
					// Already Download: Allow download again after redeem
					return redeemDate.after(downloadDate);
				}
				return false;
			}
			default:
					break;
        }
    	return false;
    }
    
    public Boolean isOutOfStock() {
        // Applies only to LIMITED coupons; a missing "limit" reads as 0, so any count of 0 or more
        // reports out of stock.
        return type == EcouponType.LIMITED && downloadCount >= limit;
    }
    
    public Boolean isUsed() {
        // A redeemed UNLIMITED coupon is never reported as used here; isDownloadable decides its
        // state instead.
        return type == EcouponType.LIMITED && isRedeem;
    }
}
