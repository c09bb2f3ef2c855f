/*
 * Holds a list of CheckItem entries, a same-as-pickup flag and a task ID, and carries them through
 * Gson and Android parcels. The Gson deserializer expects the check list as a JSON string that
 * holds an object. It parses that string a second time and returns null when it is malformed.
 * fromJson and toJson delegate to the shared LogisticsAPI5.GSON instance.
 */
package com.ralrarex.logisticsapi;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of check items to fill.
 */
public class CheckList implements Parcelable {

	public static JsonDeserializer DESERIALIZER = new JsonDeserializer<CheckList>() {

		@Override
		public CheckList deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			// The element must be a JSON string whose text is itself a JSON object, with an items
			// array and an optional sameAsPickup.
			String str = json.getAsString();
			
			CheckList list = new CheckList();
			
			JsonParser parser = new JsonParser();
			try {
				JsonObject jObj = parser.parse(str).getAsJsonObject();
				
				JsonArray itemsJson = jObj.getAsJsonArray("items");
				// The items go through the deserialization context, so any adapter registered
				// there for CheckItem is applied to each entry.
				Type listType = new TypeToken<ArrayList<CheckItem>>() {}.getType();
				List<CheckItem> items = context.deserialize(itemsJson, listType);	
				list.setItems(items);
				
				// A missing or malformed flag counts as false
				try {
					JsonPrimitive sameAsPickup = jObj.getAsJsonPrimitive("sameAsPickup");
					// Only the number 1 gives true; 0 or any other number gives false.
					list.setSameAsPickup(sameAsPickup.getAsInt() == 1);
				} catch (Exception e) {
					list.setSameAsPickup(false);
				}
				
			} catch (JsonParseException | IllegalStateException e) {
				// Malformed JSON, or a string that holds no object, does not throw. The task gets no
				// check list.
				Log.e(
						"checklist",
						"Json format is wrong", e);
				return null;
			}
			return list;
		}		
	};
	
	
	@SerializedName("items")
	ArrayList<CheckItem> items;
	
	@SerializedName("sameAsPickup")
	Boolean sameAsPickup;
	
	/**
	 * visited is not written to the Parcel, so it resets after unparceling.
	 */
	private boolean visited = false;
	
	//Not serialized
	transient int taskId;
	
	/**
	 * Reads items first, then the flag and the task ID, matching writeToParcel.
	 */
	private CheckList(Parcel in) {
		// A fresh list is needed because readTypedList fills an existing list rather than creating
		// one.
		items = new ArrayList<>();
		in.readTypedList(items, CheckItem.CREATOR);
		sameAsPickup = (Boolean) in.readValue(null);
		taskId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
		// writeValue keeps a null sameAsPickup.
		dest.writeValue(sameAsPickup);
		// The task ID is written to the parcel even though Gson skips it, so it survives a parcel
		// round trip.
		dest.writeInt(taskId);
	}

	public static final Parcelable.Creator<CheckList> CREATOR = new Parcelable.Creator<CheckList>() {
		public CheckList createFromParcel(Parcel in) {
			return new CheckList(in);
		}
	
		public CheckList[] newArray(int size) {
			return new CheckList[size];
		}
	};
	
	public CheckList() { }
		
	public static CheckList fromJson(String json) {
		// How the JSON is read depends on the adapters registered on the shared Gson instance.
		return LogisticsAPI5.GSON.fromJson(json, CheckList.class);
	}
	
	public String toJson() {
		return LogisticsAPI5.GSON.toJson(this);
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public List<CheckItem> getItems() {
		return items;
	}

	public void setItems(List<CheckItem> items) {
		// The cast requires an ArrayList; any other List implementation throws ClassCastException.
		this.items = (ArrayList<CheckItem>) items;
	}

	public boolean isVisited() {
		return visited;
	}
	
	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public Boolean getSameAsPickup() {
		return sameAsPickup;
	}

	public void setSameAsPickup(Boolean sameAsPickup) {
		this.sameAsPickup = sameAsPickup;
	}
}
