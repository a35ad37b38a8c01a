/*
 * Stand-in for the cat.lib.timers library, which no package registry serves: a small working
 * replacement with only what this app calls.
 */
package cat.lib.timers;

/**
 * Rep els tocs d'un TimerEx.
 */
public interface Timezable {

    public void onTimer(TimerEx timer);

}
