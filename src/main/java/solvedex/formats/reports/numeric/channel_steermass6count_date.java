/*
 * Same vehicle selection as channel_steermass6_date, with the y axis switched to count.
 */
package solvedex.formats.reports.numeric;

public class channel_steermass6count_date extends channel_steermass6_date {
    public channel_steermass6count_date() {
        super.yaxisValue = YAxisIsWhatEnum.count;
    }
}
