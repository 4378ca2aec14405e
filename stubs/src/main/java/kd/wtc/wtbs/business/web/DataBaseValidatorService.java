// Stand-in for the sibling module's DataBaseValidatorService, written from this project's calls: the check
// of an attendance card number. A card number holds letters, digits, "-" and "_", at most 30 of them.
package kd.wtc.wtbs.business.web;

public final class DataBaseValidatorService {

    private DataBaseValidatorService() {
    }

    /** An error message, or "" when the card number passes; mustInput (null when the file has no mode) is not needed here. */
    public static String checkCard(String card, Boolean mustInput) {
        return card.matches("[A-Za-z0-9_-]{1,30}") ? "" : "The attendance card number " + card + " may hold only letters, digits, - and _, at most 30.";
    }
}
