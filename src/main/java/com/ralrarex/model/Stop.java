/*
 * Models a stop as Gson-mapped fields (schedule, contact phones, signature, status, location,
 * checklist and tasks) that can also be passed between Android components as a Parcelable. Getters
 * for the boxed fields turn a missing value into 0, false or an empty string, and the status code
 * alone decides completion, colour and whether the stop's view is enabled. A route to the stop is
 * parsed by StopRouteAsyncTask, which hands the points back through onRouteParsed, and that then
 * notifies any RouteToStopListener given to lazyParseRoute. The route, that listener and the
 * first/last flag live only in memory and are never written to a parcel.
 */
package com.ralrarex.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.ralrarex.background_workers.RouteToStopListener;
import com.ralrarex.background_workers.StopRouteAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Stop implements Parcelable, StopRouteAsyncTask.OnRouteParsedListener {

    /**
     * Status codes stored in mStatus; a missing status reads as STATUS_NEW through getStatus, and
     * getCompleted, getViewEnabled and getColorForStopStatus all branch on these values.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_COMPLETED = 1;
    public static final int STATUS_PROBLEM = 2;
    public static final int STATUS_AT_STOP = 9;

    /**
     * Rebuilds stops through the Parcel constructor, so the parcel layout is defined jointly by
     * that constructor and writeToParcel.
     */
    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {

        @Override
        public Stop createFromParcel(Parcel source) {
            return new Stop(source);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /**
     * Boxed types let Gson leave a field null when the JSON omits it; the getters below map most
     * of those nulls to defaults.
     */
    @SerializedName("ID")
    private Integer mID;
    @SerializedName("ScheduledArrival")
    private Date mScheduledArrival;
    @SerializedName("ScheduledDeparture")
    private Date mScheduledDeparture;
    @SerializedName("Name")
    private String mName;
    @SerializedName("Comment")
    private String mComment;
    @SerializedName("Phone1")
    private String mPhone1;
    @SerializedName("Phone2")
    private String mPhone2;
    @SerializedName("RefID")
    private String mRefID;
    @SerializedName("Signature")
    private String mSignature;
    @SerializedName("SignatureTimestamp")
    private String mSignatureTimestamp;
    /**
     * Read from JSON and carried through the parcel, while getCompleted takes completion from the
     * status instead.
     */
    @SerializedName("Completed")
    private Boolean mCompleted;
    @SerializedName("SignatureCompulsory")
    private Boolean mSignatureCompulsory;
    @SerializedName("SortOrder")
    private Integer mSortOrder;
    @SerializedName("Status")
    private Integer mStatus;
    @SerializedName("AskForSignature")
    private Boolean mAskForSignature;
    @SerializedName("Changed")
    private Boolean mChanged;
    @SerializedName("DriverComment")
    private String mDriverComment;
    @SerializedName("RefTime")
    private Date mRefTime;
    @SerializedName("Location")
    private Location mLocation;
    @SerializedName("Changes")
    private Integer mChanges;
    @SerializedName("CheckList")
    private String mChecklist;
    @SerializedName("Notified")
    private Boolean mNotified;

    // Tasks belonging to this stop
    @SerializedName("DriverTasks")
    private List<Task> mTasks;


    /**
     * Not written by writeToParcel, so a stop rebuilt from a parcel has a null route and no
     * listener.
     */
    private List<LatLng> mRoute;
    private RouteToStopListener mListener;
    /**
     * Set only through setFirstLastStop and not parcelled, so a rebuilt stop always starts with
     * false.
     */
    private boolean mIsFirstLastStop = false;

    public Stop() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field means changing both methods together. The boxed numbers, flags and dates
     * go through readValue/writeValue, so a field the JSON left out comes back null.
     */
    public Stop(Parcel source) {

        this.mID = (Integer) source.readValue(null);
        this.mScheduledArrival = (Date) source.readValue(null);
        this.mScheduledDeparture = (Date) source.readValue(null);
        this.mName = source.readString();
        this.mComment = source.readString();
        this.mPhone1 = source.readString();
        this.mPhone2 = source.readString();
        this.mRefID = source.readString();
        this.mSignature = source.readString();
        this.mSignatureTimestamp = source.readString();
        this.mCompleted = (Boolean) source.readValue(null);
        this.mSignatureCompulsory = (Boolean) source.readValue(null);
        this.mSortOrder = (Integer) source.readValue(null);
        this.mStatus = (Integer) source.readValue(null);
        this.mAskForSignature = (Boolean) source.readValue(null);
        this.mChanged = (Boolean) source.readValue(null);
        this.mDriverComment = source.readString();
        this.mRefTime = (Date) source.readValue(null);
        this.mLocation = (Location) source.readValue(null);
        this.mChanges = (Integer) source.readValue(null);
        this.mChecklist = source.readString();
        this.mNotified = (Boolean) source.readValue(null);

        // Each task is read with Task.CREATOR, so Task's own parcel layout is nested here; a null
        // list written by writeTypedList comes back null, an empty list comes back empty.
        this.mTasks = source.createTypedArrayList(Task.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeValue(mID);
        dest.writeValue(this.mScheduledArrival);
        dest.writeValue(this.mScheduledDeparture);
        dest.writeString(this.mName);
        dest.writeString(this.mComment);
        dest.writeString(this.mPhone1);
        dest.writeString(this.mPhone2);
        dest.writeString(this.mRefID);
        dest.writeString(this.mSignature);
        dest.writeString(this.mSignatureTimestamp);
        dest.writeValue(this.mCompleted);
        dest.writeValue(this.mSignatureCompulsory);
        dest.writeValue(this.mSortOrder);
        dest.writeValue(this.mStatus);
        dest.writeValue(this.mAskForSignature);
        dest.writeValue(this.mChanged);
        dest.writeString(this.mDriverComment);
        dest.writeValue(this.mRefTime);
        dest.writeValue(this.mLocation);
        dest.writeValue(this.mChanges);
        dest.writeString(this.mChecklist);
        dest.writeValue(this.mNotified);


        // Must stay the last write, matching the task list being the last read in Stop(Parcel).
        dest.writeTypedList(mTasks);
    }


    public int getID() {
        // A missing ID reads as 0, so 0 cannot be told apart from an absent ID.
        return mID != null ? mID : 0;
    }

    public void setID(int ID) {
        this.mID = ID;
    }

    public Date getScheduledArrival() {
        return mScheduledArrival;
    }
    public void setScheduledArrival(Date scheduledArrival) { mScheduledArrival = scheduledArrival; }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Date getScheduledDeparture() {
        return mScheduledDeparture;
    }

    public void setScheduledDeparture(Date scheduledDeparture) { mScheduledDeparture = scheduledDeparture; }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getPhone1() {
        return mPhone1;
    }

    public void setPhone1(String phone1) {
        mPhone1 = phone1;
    }

    public String getPhone2() {
        return mPhone2;
    }

    public void setPhone2(String phone2) {
        mPhone2 = phone2;
    }

    public String getRefID() {
        return mRefID;
    }

    public void setRefID(String refID) {
        mRefID = refID;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    public String getSignatureTimestamp() {
        // A missing timestamp is returned as an empty string, so callers never get null here.
        return mSignatureTimestamp != null ? mSignatureTimestamp : "";
    }

    public void setSignatureTimestamp(String sigtime)  {
        mSignatureTimestamp = sigtime;
    }

    public boolean getCompleted() {
        // Completion comes only from the status: status 1 gives true, and any other value,
        // including a missing status read as 0, gives false.
        return getStatus() == STATUS_COMPLETED;
    }

    public boolean isSignatureCompulsory()  {
        return mSignatureCompulsory != null ? mSignatureCompulsory : false;
    }

    public void setSignatureCompulsory(boolean compulsory){
        mSignatureCompulsory = compulsory;
    }

    /**
     * A missing sort order reads as 0, and this is the key StopSortOrderComparator sorts on.
     */
    public int getSortOrder() { return mSortOrder != null ? mSortOrder : 0; }
    public void setSortOrder(int sortOrder) { mSortOrder = sortOrder; }

    public int getStatus() { return mStatus != null ? mStatus : 0; }
    public void setStatus(int status) { mStatus = status; }

    public boolean askForSignature() {
        return mAskForSignature != null ? mAskForSignature : false;
    }
    public void setAskForSignature(boolean b) { mAskForSignature = b; }

    public boolean getChanged() {
        return mChanged != null ? mChanged : false;
    }
    public void setChanged(boolean b) { mChanged = b; }

    public Boolean isNotified() {
        // The return type is a boxed Boolean, but it is never null because a missing flag maps to
        // false.
        return mNotified != null ? mNotified : false;
    }
    public void setNotified(Boolean b) { mNotified = b; }

    public String getDriverComment() {
        return mDriverComment;
    }
    public void setDriverComment(String comment) { mDriverComment = comment; }

    public Date getRefTime() {
        return mRefTime;
    }
    public void setRefTime(Date refTime) { mRefTime = refTime; }

    public Location getLocation() {
        return mLocation;
    }
    public void setLocation(Location l) { mLocation = l; }

    public List<Task> getTasks() {
        return mTasks;
    }
    public void setTasks(List<Task> tasks) {
        mTasks = tasks;
    }

    /**
     * Null until onRouteParsed or setRouteTo stores a route.
     */
    public List<LatLng> getRouteTo() {
        return mRoute;
    }
    public void setRouteTo(List<LatLng> routeTo) {
        mRoute = routeTo; }

    public boolean hasTasks() {
        // False both for a null list and for an empty one.
        return mTasks != null && !mTasks.isEmpty();
    }

    public boolean getViewEnabled() {

        // Enabled only for at-stop (9) and problem (2); new (0), completed (1) and any other code
        // give false.
        return getStatus() == STATUS_AT_STOP || getStatus() == STATUS_PROBLEM;
    }

    public boolean isFirstLastStop() {
        return mIsFirstLastStop;
    }
    public void setFirstLastStop(boolean b) {
        mIsFirstLastStop = b;
    }

    public Integer getChanges() {
        return mChanges;
    }
    public void setChanges(Integer changes) { mChanges = changes; }

    // helper function to get all phone numbers
    public String getPhoneNumbersAsString() {

        StringBuilder output = new StringBuilder();

        // Both "::" separators are always appended, even for missing numbers: phone1 "123" with
        // phone2 null gives "123::::", and both null give "::::".
        output.append(mPhone1 != null ? mPhone1 : "");
        output.append("::");
        output.append(mPhone2 != null ? mPhone2 : "");
        output.append("::");

        return output.toString();
    }

    public void lazyParseRoute(String jsonRoute, RouteToStopListener listener) {

        // The task gets this stop as its OnRouteParsedListener, and the caller's listener is
        // stored only after the task is started; a second call replaces the stored listener.
        new StopRouteAsyncTask(this).execute(jsonRoute);
        mListener = listener;
    }

    @Override
    public void onRouteParsed(List<LatLng> route) {

        // The route is stored before notifying, so the listener can read it through getRouteTo;
        // with no listener the route is simply kept.
        mRoute = route;

        if (mListener != null) {
            mListener.onRouteTaskFinished();
        }
    }

    public List<String> getPhoneNumbers() {
        List<String> numbers = new ArrayList<>();
        // Null numbers are skipped, so the list holds zero to two entries, and a lone phone2 ends
        // up at index 0.
        if (mPhone1 != null) numbers.add(mPhone1);
        if (mPhone2 != null) numbers.add(mPhone2);

        return numbers;
    }

    public void setPhoneNumbers(List<String> numbers) {

        // Null or empty input leaves both phones unchanged.
        if (numbers == null || numbers.size() < 1) return;

        // Only the first two entries are used, and a one-element list sets phone1 only: ["555"]
        // over phone2 "777" keeps "777". Passing back what getPhoneNumbers returned for phone1
        // null and phone2 "777" moves "777" into phone1.
        setPhone1(numbers.get(0));
        if (numbers.size() > 1) {
            setPhone2(numbers.get(1));
        }
    }

    public int getColorForStopStatus() {

        // Completed stops get one opaque (alpha 255) colour, and every other status gets a second
        // one.
        return this.getCompleted() ? Color.argb(255, 68, 170, 0) : Color.argb(255, 62, 48, 130);
    }

    public String getChecklist() { return mChecklist; }
    public void setChecklist(String checklist) { mChecklist = checklist; }

}
