/*
 * Maps a day index to an English day name, with index 0 being Sunday.
 */
package com.fenbenix.cgt.util;

/**
 * 表示星期的简单类，超出范围时默认为星期日
 */
class Week {
    private String [] sWeek = {
    	    "Sunday",
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday"
    };
    int iWeek;

    public Week(){
        this.iWeek = 0;
    }

    public Week(int w){
        // Valid indices are 0 to 6: Week(3) prints as Wednesday, while Week(7) or Week(-1) prints
        // a message and becomes index 0.
        if(w <= sWeek.length-1 && w >= 0){
            this.iWeek = w;
        }else{
            System.out.println("Week out of range, I think you want Sunday");
            iWeek = 0;
        }

    }
    @Override
    public String toString() {
        return sWeek[iWeek];
    }
}
