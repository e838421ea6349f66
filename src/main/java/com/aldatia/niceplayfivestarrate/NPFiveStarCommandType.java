/*
 * Maps the three five-star request kinds to the integer codes carried in handler messages and
 * compared when a response comes back.
 */
package com.aldatia.niceplayfivestarrate;

public enum NPFiveStarCommandType{
    GetFiveStarRating(0),
    FiveStarRatingUserProposal(1),
    FiveStarRatingLog(2);
    private final int AuthTypevalue;
    private NPFiveStarCommandType(int Value) {
        this.AuthTypevalue = Value;
    }
    public int getIntValue() {
        return AuthTypevalue;
    }
}
