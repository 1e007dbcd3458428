/*
 * Same vehicle selection as channel_steermass5_date, with the y axis switched to count.
 */
package solvedex.formats.reports.numeric;

public class channel_steermass5count_date extends channel_steermass5_date {
    public channel_steermass5count_date() {
        super.yaxisValue = YAxisIsWhatEnum.count;
    }
}
