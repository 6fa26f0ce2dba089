/*
 * Music disc behaviour storing the title and artist given at construction, both fixed once set.
 */
package itemsadder.block;

public class MusicDiscBehaviour extends Behaviour {
    public static final String MUSIC_DISC_ID = "music_disc";
    public final String title;
    public final String artist;

    public MusicDiscBehaviour(CustomItem owner, String title, String artist) {
        super(owner);
        this.title = title;
        this.artist = artist;
    }
}
