/*
 * Holds data about a chemist store, or only an area name, and exposes each field through a getter.
 * The five-argument constructor fills contact, name and location; the one-argument constructor
 * fills only the area. Both set the distance to Float.MAX_VALUE, and no code here changes it.
 */
package com.garvadex.pocketdrugs.adapters;

public class ChemistBean 
{
	String Area;
	String	mMobile,
	        data,
		    sAddress1,
		    sAddress2,
		    sAddress3,
	        mStoreName,
	        mAddress,
	        mCity,
	        pincode,
	        mState;
		
	float 	mDist;

	public ChemistBean(String sMobile, String sStoreName, String sAddress, String sCity, String sState)
	{
		mMobile = sMobile;
		mStoreName = sStoreName;
		mAddress = sAddress;
		mCity = sCity;
		mState = sState;
		mDist = Float.MAX_VALUE;
	}
	
	/**
	 * The void return type makes this an ordinary method, not a constructor. Called on an existing
	 * bean, it stores only sCity and leaves the fields read by getAddress1 to getAddress3
	 * unchanged.
	 */
	public void ChemistBean(String sAddress1,String sAddress2,String sAddress3, String sCity,String pincode,String data)
	{
		mCity = sCity;
	}
	
	public ChemistBean(String area)
	{
		this.Area = area;
		mDist = Float.MAX_VALUE;
	}
	
	public String getArea() 
	{
		// Prints the area to standard output on every call before returning it.
		System.out.println("***************"+Area);
		return (Area);
	}
	
	public String getMobile()
	{
		return (mMobile);
	}

	public String getStoreName()
	{
		return (mStoreName);
	}
	
	public String getAddress()
	{
		return (mAddress);
	}

	public String getAddress1()
	{
		return (sAddress1);
	}
	
	public String getAddress2()
	{
		return (sAddress2);
	}
	
	public String getAddress3()
	{
		return (sAddress3);
	}
	
	public String getCity() 
	{
		return (mCity);
	}

	public String getState()
	{
		return (mState);
	}
 
	public float getDistance()
	{
		return (mDist);
	}
	
}
