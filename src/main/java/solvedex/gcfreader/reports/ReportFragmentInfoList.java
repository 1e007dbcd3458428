/*
 * Holds an ordered, growable list of report fragment descriptions tied to one file name. Only code
 * in the same package can create the list or add to it, while any caller can read, index or
 * iterate it.
 */
package solvedex.gcfreader.reports;

import java.util.ArrayList;
import java.util.Iterator;

public class ReportFragmentInfoList implements Iterable<ReportFragmentInfo> {
	private final ArrayList<ReportFragmentInfo> list=new ArrayList<>();
	public final String fileName;
	protected ReportFragmentInfoList(String fileName) {
		this.fileName=fileName;
	}
	public int size() {
		return list.size();
	}
	public ReportFragmentInfo get(int index) {
		return list.get(index);
	}
	@Override
	public Iterator<ReportFragmentInfo> iterator() {
		return list.iterator();
	}
	protected void add(ReportFragmentInfo value) {
		list.add(value);
	}
}
