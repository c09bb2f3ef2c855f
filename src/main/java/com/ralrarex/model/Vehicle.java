package com.ralrarex.model;

import com.ralrarex.logisticsapi.LoginResultVehicle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Vehicle of a tour or of the login result. Serializable so a Tour can carry it in a Parcel; the
 * inherited fields are written by hand.
 */
public class Vehicle extends LoginResultVehicle implements Serializable {

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(ID);
		out.writeObject(LicensePlate);
		out.writeObject(Name);
		out.writeObject(RefID);
		out.writeObject(Type);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		ID = (Number) in.readObject();
		LicensePlate = (String) in.readObject();
		Name = (String) in.readObject();
		RefID = (String) in.readObject();
		Type = (String) in.readObject();
	}
}
