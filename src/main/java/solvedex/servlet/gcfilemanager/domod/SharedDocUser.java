package solvedex.servlet.gcfilemanager.domod;

public class SharedDocUser{
    public long userID;
    public boolean writeable;
    /**
     * 0 when the user has never edited.
     */
    public long lastEdit; //UTC millis, when doc was last edited by this user.
}
