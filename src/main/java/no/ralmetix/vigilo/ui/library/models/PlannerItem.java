/*
 * Serializable planner entry holding a start and end time, a title, details, an item type and
 * additional details. Values are set through the nested builder and can be changed later through
 * setters.
 */
package no.ralmetix.vigilo.ui.library.models;

import java.io.Serializable;
import java.util.Date;

import no.ralmetix.vigilo.ui.library.models.enums.PlannerItemType;

public class PlannerItem implements Serializable {


	private Date startTime;
	private Date endTime;
	private String title;
	private String details;
	private PlannerItemType type;
	private String additionalDetails;

	
	/**
	 * Copies the builder's values as they are; nothing checks that endTime falls after startTime.
	 */
	public PlannerItem(PlannerItemBuilder builder) {
		super();
		this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.title = builder.title;
        this.details = builder.details;
        this.type = builder.type;
        this.additionalDetails = builder.additionalDetails;
	}
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public PlannerItemType getType() {
		return type;
	}
	public void setType(PlannerItemType type) {
		this.type = type;
	}
	public String getAdditionalDetails() {
		return additionalDetails;
	}
	public void setAdditionalDetails(String additionalDetails) {
		this.additionalDetails = additionalDetails;
	}

	
	
	/**
	 * Start time is the only required value. endTime, title, details, type and additionalDetails
	 * stay null unless set; each setter returns the builder for chaining.
	 */
	public static class PlannerItemBuilder {
		/**
		 * Final, so the start time is fixed when the builder is created, though a null passed in
		 * is kept.
		 */
		private final Date startTime;
		private Date endTime;
		private String title;
		private String details;
		private PlannerItemType type;
		private String additionalDetails;
		
		public PlannerItemBuilder(Date startTime)
		{
			this.startTime = startTime;
		}
		
		public PlannerItemBuilder endTime(Date endTime)
		{
			this.endTime = endTime;
			return this;
		}
		
		public PlannerItemBuilder title(String title)
		{
			this.title = title;
			return this;
		}
		
		public PlannerItemBuilder details(String details)
		{
			this.details = details;
			return this;
		}
		
		public PlannerItemBuilder type(PlannerItemType type)
		{
			this.type = type;
			return this;
		}
		
		public PlannerItemBuilder additionalDetails(String additionalDetails)
		{
			this.additionalDetails = additionalDetails;
			return this;
		}
		
		/**
		 * Each call creates a separate item, so one builder can produce several entries with the
		 * same values.
		 */
		public PlannerItem build()
		{
			return new PlannerItem(this);
		}
	}
}
