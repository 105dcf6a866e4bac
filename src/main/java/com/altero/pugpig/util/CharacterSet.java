package com.altero.pugpig.util;

import java.util.ArrayList;

public class CharacterSet {
    public static final CharacterSet newlineCharacterSet = new CharacterSet("\n\r\u0085\u2028\u2029");
    public static final CharacterSet whitespaceCharacterSet = new CharacterSet(" \t\n\r\f\u000b\u0085\u00a0\u2028\u2029");

    private final String members;

    private CharacterSet(String members) {
        this.members = members;
    }

    public boolean characterIsMember(char c) {
        return members.indexOf(c) >= 0;
    }

    /**
     * Splits at every member character, keeping empty pieces.
     */
    public ArrayList<String> splitStringWithSet(String string) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < string.length(); i++) {
            if (characterIsMember(string.charAt(i))) {
                pieces.add(string.substring(start, i));
                start = i + 1;
            }
        }
        pieces.add(string.substring(start));
        return pieces;
    }
}
