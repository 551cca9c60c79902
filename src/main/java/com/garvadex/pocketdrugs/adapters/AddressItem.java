/*
 * Holds one delivery address as plain strings with getters only; a constructor sets the fields
 * once. The two constructors differ in parameter order: the eight-argument one takes city then
 * pincode, the seven-argument one pincode then city, and the shorter one leaves the address id
 * null.
 */
package com.garvadex.pocketdrugs.adapters;

public class AddressItem 
{
	/**
	 * Neither constructor assigns mId, so getId returns its default 0.
	 */
	int 	mId;
	String	mAddress1,
		    mAddress2,
	        mAddress3,
	        mPincode,
	        mCity,
	        district,
	        state,
	        mAddress_id;
	
	public AddressItem(String address_id, String sAddress1, String sAddress2,String sAddress3, String sCity,String District,String State, String sPincode )
	{
		mAddress1 = sAddress1;
		mAddress2 = sAddress2;
		mAddress3 = sAddress3;
		mAddress_id = address_id;
		mPincode = sPincode;
		district = District;
		state = State;
		mCity = sCity;
	}

	public AddressItem(String sAddress1, String sAddress2,String sAddress3, String sPincode, String sCity,String District,String State)
	{
		mAddress1 = sAddress1;
		mAddress2 = sAddress2;
		mAddress3 = sAddress3;
		district = District;
		state = State;
		mPincode = sPincode;
		mCity = sCity;
	}
	
	public int getId()
	{
		return (mId);
	}

	public String getAddressLine1() 
	{
		return (mAddress1);
	}
	
	public String getAddressLine2() 
	{
		return (mAddress2);
	}
	
	public String getAddressLine3() 
	{
		return (mAddress3);
	}

	public String getPincode()
	{
		return (mPincode);
	}

	public String getCity()
	{
		return (mCity);
	}
	
	public String getDistrict()
	{
		return (district);
	}

	public String getState()
	{
		return (state);
	}
 
	public String getAddress_Id()
	{
		return (mAddress_id);
	}
	
}
