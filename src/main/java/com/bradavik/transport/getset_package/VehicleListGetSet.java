/*
 * Holds one vehicle's identity, its policy, FC, permit and tax dates, and its policy and RC copy
 * lists. It can be filled three ways: by Gson through the no-argument constructor, by the full
 * constructor, or from a Parcel when passed between screens. writeToParcel and the Parcel
 * constructor must handle the fourteen strings and then the two lists in the same order.
 * ViewGallery reads the vehicle number and both lists. The list getters hand out the live lists,
 * not copies.
 */
package com.bradavik.transport.getset_package;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One vehicle record. Gson fills it from a ListVehicles entry, whose keys are these field names.
 * Dates are yyyy-MM-dd, and "0000-00-00" marks one that is not set.
 */
public class VehicleListGetSet implements Parcelable {
    private String vehicle_id;
    private String vehicle_type;
    private String vehicle_no;
    private String policy_no;
    private String vehicle_model;
    private String company_name;
    /**
     * start_date and end_date hold the policy period. AddUpdateVehicleTest shows the form storing
     * an end one year less one day after the start.
     */
    private String start_date;
    private String end_date;
    private String fc_start_date;
    private String fc_end_date;
    private String perimite_start_date;
    private String perimite_end_date;
    private String tax_start_date;
    private String tax_end_date;
    /**
     * Both lists start empty, so a vehicle made by the no-argument constructor, or by Gson from an
     * entry without these keys, reads as having no copies rather than null.
     */
    private ArrayList<PcRcImageGetSet> pcImageArrayList = new ArrayList<>();
    private ArrayList<PcRcImageGetSet> rcImageArrayList = new ArrayList<>();

    /**
     * Gson needs this constructor. Because it exists, the field initializers above run before Gson
     * sets the fields it finds.
     */
    public VehicleListGetSet() {
    }

    public VehicleListGetSet(String vehicle_id, String vehicle_type, String vehicle_no, String policy_no,
                             String vehicle_model, String company_name, String start_date, String end_date,
                             String fc_start_date, String fc_end_date, String perimite_start_date,
                             String perimite_end_date, String tax_start_date, String tax_end_date,
                             ArrayList<PcRcImageGetSet> pcImageArrayList, ArrayList<PcRcImageGetSet> rcImageArrayList) {
        this.vehicle_id = vehicle_id;
        this.vehicle_type = vehicle_type;
        this.vehicle_no = vehicle_no;
        this.policy_no = policy_no;
        this.vehicle_model = vehicle_model;
        this.company_name = company_name;
        this.start_date = start_date;
        this.end_date = end_date;
        this.fc_start_date = fc_start_date;
        this.fc_end_date = fc_end_date;
        this.perimite_start_date = perimite_start_date;
        this.perimite_end_date = perimite_end_date;
        this.tax_start_date = tax_start_date;
        this.tax_end_date = tax_end_date;
        // The lists passed in are stored as given, not copied, so the caller and this vehicle
        // share them.
        this.pcImageArrayList = pcImageArrayList;
        this.rcImageArrayList = rcImageArrayList;
    }

    protected VehicleListGetSet(Parcel in) {
        vehicle_id = in.readString();
        vehicle_type = in.readString();
        vehicle_no = in.readString();
        policy_no = in.readString();
        vehicle_model = in.readString();
        company_name = in.readString();
        start_date = in.readString();
        end_date = in.readString();
        fc_start_date = in.readString();
        fc_end_date = in.readString();
        perimite_start_date = in.readString();
        perimite_end_date = in.readString();
        tax_start_date = in.readString();
        tax_end_date = in.readString();
        // Each list is rebuilt with PcRcImageGetSet.CREATOR, which mirrors the writeTypedList
        // calls. The policy list must be read before the RC list, just as it is written first.
        pcImageArrayList = in.createTypedArrayList(PcRcImageGetSet.CREATOR);
        rcImageArrayList = in.createTypedArrayList(PcRcImageGetSet.CREATOR);
    }

    public static final Creator<VehicleListGetSet> CREATOR = new Creator<VehicleListGetSet>() {
        @Override
        public VehicleListGetSet createFromParcel(Parcel in) {
            return new VehicleListGetSet(in);
        }

        @Override
        public VehicleListGetSet[] newArray(int size) {
            return new VehicleListGetSet[size];
        }
    };

    public String getVehicle_id() {
        return vehicle_id;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public String getPolicy_no() {
        return policy_no;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getFc_start_date() {
        return fc_start_date;
    }

    public String getFc_end_date() {
        return fc_end_date;
    }

    public String getPerimite_start_date() {
        return perimite_start_date;
    }

    public String getPerimite_end_date() {
        return perimite_end_date;
    }

    public String getTax_start_date() {
        return tax_start_date;
    }

    public String getTax_end_date() {
        return tax_end_date;
    }

    /**
     * Returns the live list, so callers that add to it change this vehicle. ViewGallery copies it
     * before appending the RC list.
     */
    public ArrayList<PcRcImageGetSet> getPcImageArrayList() {
        return pcImageArrayList;
    }

    public void setPcImageArrayList(ArrayList<PcRcImageGetSet> pcImageArrayList) {
        this.pcImageArrayList = pcImageArrayList;
    }

    public ArrayList<PcRcImageGetSet> getRcImageArrayList() {
        return rcImageArrayList;
    }

    public void setRcImageArrayList(ArrayList<PcRcImageGetSet> rcImageArrayList) {
        this.rcImageArrayList = rcImageArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. Adding a field means
        // adding it at the same position in both places.
        dest.writeString(vehicle_id);
        dest.writeString(vehicle_type);
        dest.writeString(vehicle_no);
        dest.writeString(policy_no);
        dest.writeString(vehicle_model);
        dest.writeString(company_name);
        dest.writeString(start_date);
        dest.writeString(end_date);
        dest.writeString(fc_start_date);
        dest.writeString(fc_end_date);
        dest.writeString(perimite_start_date);
        dest.writeString(perimite_end_date);
        dest.writeString(tax_start_date);
        dest.writeString(tax_end_date);
        // Typed lists store each element through its own writeToParcel, with no class name, which
        // is why the reader must name the matching CREATOR.
        dest.writeTypedList(pcImageArrayList);
        dest.writeTypedList(rcImageArrayList);
    }
}
