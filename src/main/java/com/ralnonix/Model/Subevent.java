/*
 * A sub-event of an event: id, name and date come from JSON along with its bars, while eventId is
 * set locally to link it to its parent.
 */
package com.ralnonix.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class Subevent {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * Starts empty, so a sub-event without a bars key gives an empty list; an explicit JSON null
     * still sets it to null.
     */
    @SerializedName("bars")
    @Expose
    private List<EventBar> bars = new ArrayList<>();
    /**
     * No JSON mapping; it stays null until setEventId is called.
     */
    private Integer eventId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<EventBar> getBars() {
        return bars;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }
}
