/*
 * Selects messages whose sent time falls within one year, month or day, taken from year, month and
 * day numbers where a zero month or day widens the window. The window is shifted by a time zone
 * offset and kept as a half-open range of epoch milliseconds.
 */
package solvedex.filemanager.email.impl;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.Predicate;

import javax.mail.Message;
import javax.mail.MessagingException;

public class MessageDateFilter implements Predicate<Long> 
{
    private final long dateStart;
    private final long dateEnd;
    
    public MessageDateFilter(int[] yyyyMMdd_JanEq1,int timeZoneOffsetMins)
    {
    	// A zero year covers every long, so isSet is false and filter returns its input array
    	// unchanged.
    	if (yyyyMMdd_JanEq1[0]==0)
    	{
    		this.dateStart=Long.MIN_VALUE;
    		this.dateEnd=Long.MAX_VALUE;
    		return;
    	}
    	// Starts at January 1 of the year; finer fields are only set when the coarser one is
    	// given.
    	GregorianCalendar start=RawFmtUtils.newGregorianCalendar(yyyyMMdd_JanEq1[0],0,1,0);
    	// The finest field given sets the window size: {2023,5,0} gives 1 May to 1 June,
    	// {2023,5,10} gives 10 May to 11 May.
    	int fieldToUpdate=Calendar.YEAR;
    	if (yyyyMMdd_JanEq1[1]>0)
    	{
    		fieldToUpdate=Calendar.MONTH;
    		start.set(Calendar.MONTH, yyyyMMdd_JanEq1[1]-1);
    		if (yyyyMMdd_JanEq1[2]>0)
    		{
    			fieldToUpdate=Calendar.DAY_OF_MONTH;
    			start.set(Calendar.DAY_OF_MONTH, yyyyMMdd_JanEq1[2]);
    		}
    	}
    	if (timeZoneOffsetMins!=0)
    	{
    		// An offset of 60 moves the start 60 minutes earlier; the end is cloned afterwards, so
    		// it moves the same.
    		start.add(Calendar.MINUTE, -timeZoneOffsetMins);
    	}
    	GregorianCalendar end=(GregorianCalendar)start.clone();
    	end.add(fieldToUpdate, 1);
    	this.dateStart=start.getTimeInMillis();
    	this.dateEnd=end.getTimeInMillis();
    }

    private boolean isSet()
    {
    	return this.dateStart>Long.MIN_VALUE;
    }
    
    /**
     * Accepts a time if it is between dateStart (inclusive) and dateEnd (exclusive).
     * @param time The time in milliseconds to test.
     */
    @Override
	public boolean test(Long time) 
	{
	    if (time >= this.dateStart && time < this.dateEnd) 
	    {
            return true;
	    }
	    return false;
	}
	    
    public Message[] filter(Message[] inputs)
    {
    	if (!isSet())
    	{
    		return inputs;
    	}
    	ArrayList<Message> outputs=new ArrayList<Message>();
    	for (Message m:inputs)
    	{
    		try
    		{
	    		// A message whose sent date throws MessagingException is dropped from the result.
	    		if (test(m.getSentDate().getTime()))
	    		{
	    			outputs.add(m);
	    		}
    		}
    		catch (MessagingException notImp)
    		{
    			
    		}
    	}
    	Message[] result=new Message[outputs.size()];
    	outputs.toArray(result);
    	return result;
    }
}
