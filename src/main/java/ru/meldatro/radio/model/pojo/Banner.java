package ru.meldatro.radio.model.pojo;

/**
 * A banner of the radio screen: its picture, the page it opens and its place in the rotation.
 */
public class Banner {

    private String image;
    private String link;
    private int position;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
