/*
 * Holds display text for one package offer: id, size, price and description, each starting as an
 * empty string. setSize and setPrice format their input for display, and the getters return the
 * stored text.
 */
package com.entity;

public class PackageInfo {
	private String mSize = "";
	private String mPrice = "";
	private String mDescription = "";
    private String mId = "";

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * Whole multiples of 1024 above 1000 become gigabytes and other values stay in megabytes:
     * "2048" gives "2G", "1536" gives "1536M" and "1000" gives "1000M". Null or non-numeric input
     * leaves the previous value.
     */
    public void setSize(String size) {
		try {
			if( size!= null ){
				int nSize = Integer.parseInt(size);
				if( nSize > 1000 &&
                        nSize % 1024 == 0){
					 mSize = nSize/1024 + "G";
				}
				else{
					mSize = size + "M";
				}
			}
		} catch (NumberFormatException e) {
			
		}
	}
	
	public void setPrice(String price) {
		mPrice = price + "元";
	}
	
	public void setDescription(String descrption) {
		mDescription = descrption;
	}

	public String getSize() {
		return mSize;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
}
