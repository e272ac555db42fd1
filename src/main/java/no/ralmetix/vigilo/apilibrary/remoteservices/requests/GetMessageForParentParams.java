/*
 * Holds two optional settings for a parent message request, a day limit and whether to strip HTML
 * tags. Both are boxed types, so a value that was never set stays null, which is distinct from 0
 * or false.
 */
package no.ralmetix.vigilo.apilibrary.remoteservices.requests;

public final class GetMessageForParentParams extends BaseParams
{
    private Integer day_limit;
    private Boolean strip_html_tags;

    public Integer getDay_limit()
    {
        return day_limit;
    }

    public void setDay_limit(Integer day_limit)
    {
        this.day_limit = day_limit;
    }

    public Boolean getStrip_html_tags()
    {
        return strip_html_tags;
    }

    public void setStrip_html_tags(Boolean strip_html_tags)
    {
        this.strip_html_tags = strip_html_tags;
    }
}
