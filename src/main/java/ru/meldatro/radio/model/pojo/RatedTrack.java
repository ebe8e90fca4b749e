/*
 * Remembers the last rated track id, starting at -1, and its like flag; canRate refuses null tags
 * or that same id.
 */
package ru.meldatro.radio.model.pojo;

public class RatedTrack {

    public long id = -1;
    public boolean isLike;


    public void changeTrack(long id, boolean isLike){
        this.id = id;
        this.isLike = isLike;
    }


    public boolean canRate(RadioTags radioTags) {
        return ((radioTags!= null) && (radioTags.getId() != id));
    }





}
