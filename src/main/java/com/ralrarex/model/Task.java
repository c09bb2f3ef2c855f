/*
 * Models one task under a stop, read from JSON by Gson and passed between Android components as a
 * Parcelable, written field by field in a fixed order. Stop nests a list of these inside its own
 * parcel using CREATOR. Lombok's @Data supplies equals, hashCode and toString over the instance
 * fields, alongside the explicit getters and setters.
 */
package com.ralrarex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralrarex.logisticsapi.CheckList;

import lombok.Data;

@Data
public class Task implements Parcelable {

    /**
     * Primitive fields: a key the JSON omits leaves 0, not null as with Stop's boxed fields.
     */
    @SerializedName("ID")
    private int id;
    @SerializedName("Description")
    private String description;
    @SerializedName("DriverComment")
    private String driverComment;
    @SerializedName("Type")
    private int type;
    @SerializedName("Status")
    private int status;
    @SerializedName("StopID")
    private int stopId;
    @SerializedName("QuantityActual")
    private int quantityActual;
    @SerializedName("QuantiyRequired")
    private int quantityRequired;
    @SerializedName("Color")
    private int color;
    @SerializedName("ShipmentID")
    private int shipmentId;
    @SerializedName("RefStr")
    private String reference;
    @SerializedName("Note")
    private String note;
    @SerializedName("CheckList")
    private CheckList checkList;
    @SerializedName("Changes")
    private int changes;

    /**
     * Not written to the parcel, so a task rebuilt from one always starts with changed false,
     * whatever it was before.
     */
    private boolean changed = false;


    /**
     * Used by Stop's createTypedArrayList to rebuild its task list.
     */
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public Task() {
    }

    /**
     * Reads in the same order writeToParcel writes, because a parcel carries no field names;
     * adding or moving a field means editing both methods together.
     */
    public Task(Parcel source) {

        this.id = source.readInt();
        this.description = source.readString();
        this.driverComment = source.readString();
        this.type = source.readInt();
        this.status = source.readInt();
        this.stopId = source.readInt();
        this.quantityActual = source.readInt();
        this.quantityRequired = source.readInt();
        this.color = source.readInt();
        this.shipmentId = source.readInt();
        this.reference = source.readString();
        this.note = source.readString();
        // Read with readValue, matching writeValue, so a null checklist comes back as null.
        this.checkList = (CheckList) source.readValue(null);
        this.changes = source.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints go through writeInt and the strings through writeString, which also carries a
        // null string through as null.
        dest.writeInt(this.id);
        dest.writeString(this.description);
        dest.writeString(this.driverComment);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.stopId);
        dest.writeInt(this.quantityActual);
        dest.writeInt(this.quantityRequired);
        dest.writeInt(this.color);
        dest.writeInt(this.shipmentId);
        dest.writeString(this.reference);
        dest.writeString(this.note);
        dest.writeValue(this.checkList);
        // Must stay the last write, matching the read order in Task(Parcel).
        dest.writeInt(this.changes);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDriverComment() {
        return driverComment;
    }

    public void setDriverComment(String driverComment) {
        this.driverComment = driverComment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public int getQuantityActual() {
        return quantityActual;
    }

    public void setQuantityActual(int quantityActual) {
        this.quantityActual = quantityActual;
    }

    public int getQuantityRequired() {
        return quantityRequired;
    }

    public void setQuantityRequired(int quantityRequired) {
        this.quantityRequired = quantityRequired;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(int shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public CheckList getCheckList() {
        return checkList;
    }

    public void setCheckList(CheckList checkList) {
        this.checkList = checkList;
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        this.changes = changes;
    }

    /**
     * Only this in-memory flag is read here; the JSON "Changes" count is held separately in
     * changes.
     */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
