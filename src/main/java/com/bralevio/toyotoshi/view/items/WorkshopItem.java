/*
 * Holds one workshop's name, address and attached View, and two separate phone lists, one for
 * general numbers and one for appointment numbers. Each list entry keeps the number reduced to
 * digits and its label. Both lists are created only on the first add, so the count getters return
 * -1 until then. The index getters return null when the list does not exist or the index is past
 * its end.
 */
package com.bralevio.toyotoshi.view.items;

import android.view.View;

import java.util.ArrayList;

public class WorkshopItem {

    private String name, address;
    private View view;
    /**
     * Both lists stay null until the first matching add call.
     */
    private ArrayList<Phonenumber> phones;
    private ArrayList<Phonenumber> appointmentPhones;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public WorkshopItem(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {        
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Appointment. This is the exactly same as phone number, this same logic
     */

    public void addAppointmentPhonenumber(String number, String label) {
        if(this.appointmentPhones == null) {
            this.appointmentPhones = new ArrayList<Phonenumber>();
        }

        this.appointmentPhones.add(new Phonenumber(number, label));
    }

    public int getAppointmentPhonenumbersCount() {
        if(this.appointmentPhones == null) {
            // -1 means nothing was ever added; because the list is created only inside the add
            // method, an empty count of 0 does not occur.
            return -1;
        }

        return this.appointmentPhones.size();
    }

    public String getAppointmentPhonenumber(int index) {
        // Any index at or past the list size yields null instead of an exception.
        if(this.appointmentPhones != null && this.appointmentPhones.size() > index) {
            return this.appointmentPhones.get(index).getPhonenumber();
        }

        return null;
    }

    public String getAppointmentPhonelabel(int index) {
        if(this.appointmentPhones != null && this.appointmentPhones.size() > index) {
            return this.appointmentPhones.get(index).getLabel();
        }

        return null;
    }

    public void addPhonenumber(String number, String label) {
        if(this.phones == null) {
            this.phones = new ArrayList<Phonenumber>();
        }

        this.phones.add(new Phonenumber(number, label));
    }

    public int getPhonenumbersCount() {
        if(this.phones == null) {
            return -1;
        }

        return this.phones.size();
    }

    public String getPhonenumber(int index) {
        if(this.phones != null && this.phones.size() > index) {
            return this.phones.get(index).getPhonenumber();
        }

        return null;
    }

    public String getPhonelabel(int index) {
        if(this.phones != null && this.phones.size() > index) {
            return this.phones.get(index).getLabel();
        }

        return null;
    }

    /**
     * An inner class, so it can only be created through a WorkshopItem instance.
     */
    private class Phonenumber {

        private String phonenumber;
        private String label;

        public Phonenumber(String number, String label) {
            // The setters are final, so calling them from the constructor cannot reach an
            // overriding version.
            this.setPhonenumber(number);
            this.setLabel(label);

        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public final void setPhonenumber(String phonenumber) {

            // Every non-digit is removed, e.g. "(11) 3456-7890" is stored as "1134567890"; a null
            // number makes replaceAll throw.
            this.phonenumber = phonenumber.replaceAll("[^\\d]", "");
        }

        public String getLabel() {
            return label;
        }

        public final void setLabel(String label) {
            this.label = label;
        }

    }

}
