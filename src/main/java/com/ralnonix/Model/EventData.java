/*
 * One event as received in JSON, with its name, date, address and two contact strings, its product
 * list and its sub-events, each of which carries its own bars. The scalar fields have setters,
 * while the two lists have only getters, so callers change them through the returned list objects.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class EventData {

    /**
     * Boxed Integer, so an event without event_id reads as null instead of 0.
     */
    @SerializedName("event_id")
    @Expose
    private Integer eventId;
    @SerializedName("event_name")
    @Expose
    private String eventName;
    @SerializedName("event_date")
    @Expose
    private String eventDate;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("event_contact")
    @Expose
    private String eventContact;
    @SerializedName("team_work_contact")
    @Expose
    private String teamWorkContact;
    /**
     * Starts empty, so a reply without the key gives an empty list, but an explicit JSON null
     * still replaces it with null.
     */
    @SerializedName("products")
    @Expose
    private List<EventProduct> products = new ArrayList<>();
    /**
     * Same rule as products: empty by default and null only when the JSON sends null.
     */
    @SerializedName("subevent")
    @Expose
    private List<Subevent> subevent = new ArrayList<>();

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEventContact() {
        return eventContact;
    }

    public void setEventContact(String eventContact) {
        this.eventContact = eventContact;
    }

    public String getTeamWorkContact() {
        return teamWorkContact;
    }

    public void setTeamWorkContact(String teamWorkContact) {
        this.teamWorkContact = teamWorkContact;
    }

    public List<EventProduct> getProducts() {
        return products;
    }

    public List<Subevent> getSubevent() {
        return subevent;
    }
}
