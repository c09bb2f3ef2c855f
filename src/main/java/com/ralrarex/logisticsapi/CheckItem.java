/*
 * Holds one checklist entry as three strings (caption, type and value) and defines how it moves
 * through Gson and Android parcels. The Gson serializer normalises the value by type before
 * sending, while the deserializer copies fields back without normalising. The parcel constructor
 * and writeToParcel must read and write the fields in the same order.
 */
package com.ralrarex.logisticsapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class CheckItem implements Parcelable {

	/**
	 * Type names are compared case-insensitively when serializing, and any type other than BOOL is
	 * sent with its value as text.
	 */
	public static final String TYPE_STRING = "STRING";
	//Value is null when this is unechecked
	public static final String TYPE_BOOL = "BOOL";
	//Value stores integer then
	public static final String TYPE_INT = "INT";
	
	
	/**
	 * OK and NOK are values for BOOL items, and NOK is what the serializer sends for an unchecked
	 * item.
	 */
	public static final String OK = "OK";
	public static final String NOK = "NOK";
	
	public static JsonSerializer SERIALIZER = new JsonSerializer<CheckItem>() {
		@Override
		public JsonElement serialize(CheckItem src, Type typeOfSrc,
				JsonSerializationContext context) {
			JsonObject jsonObj = new JsonObject();   
	
			jsonObj.addProperty("Caption", src.getCaption());
			jsonObj.addProperty("Type", src.getType());
			
			String val;
			// Example: a BOOL item with value null or "false" is sent as "NOK", while "OK" or
			// "true" is sent unchanged. getType() must not be null here.
			if(src.getType().equalsIgnoreCase(CheckItem.TYPE_BOOL)) {
				if(src.getValue()!=null && !"false".equals(src.getValue()))
					val = src.getValue();
				else
					val = NOK;
			} else {
				// Other types send an empty string instead of a missing Value.
				if(src.getValue()==null)
					val = "";
				else
					val = src.getValue();
			}
			
			jsonObj.addProperty("Value", val);
			
			return jsonObj;
		}
	};

	public static JsonDeserializer DESERIALIZER = new JsonDeserializer<CheckItem>() {

		@Override
		public CheckItem deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			CheckItem item = new CheckItem();
			
        	if(json == null)
        		item = null;
        	else {
        		JsonObject jsonObj = json.getAsJsonObject();
        		
        		// Caption and Type are read unconditionally, so both must be present. A missing
        		// Value leaves the field null.
        		item.setCaption(jsonObj.get("Caption").getAsString());
        		item.setType(jsonObj.get("Type").getAsString());
        		if(jsonObj.has("Value"))
        			item.setValue(jsonObj.get("Value").getAsString());
        	}
        	return item;
		}
	};

	@SerializedName("Caption")
	private String caption;
	
	@SerializedName("Type")
	private String type;
	
	@SerializedName("Value")
	private String value;
	
	public CheckItem(){ }
	
	public CheckItem(String caption, String type, String value) {
		this.caption = caption;
		this.type = type;
		this.value = value;
	}
	
	/**
	 * Reads in the order writeToParcel writes: caption, then type, then value.
	 */
	public CheckItem(Parcel source) {
		caption = source.readString();
		type = source.readString();
		value = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(caption);
		dest.writeString(type);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<CheckItem> CREATOR = new Parcelable.Creator<CheckItem>() {
		public CheckItem createFromParcel(Parcel in) {
			return new CheckItem(in);
		}

		public CheckItem[] newArray(int size) {
			return new CheckItem[size];
		}
	};
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
