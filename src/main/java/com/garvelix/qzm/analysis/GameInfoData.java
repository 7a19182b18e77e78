package com.garvelix.qzm.analysis;

import java.util.ArrayList;

public class GameInfoData {
    /** The game's cover. */
    public String imgUrl;
    /** The game's tutorial pictures, in order. */
    public ArrayList<String> imgList;
}
