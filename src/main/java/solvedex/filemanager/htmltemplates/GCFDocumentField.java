/*
 * Names the document-level values a template can ask for, and each constant computes its value
 * from a report page. Product name, version and time come from GCFProductField. Page and section
 * numbers and titles come from the page and its table-of-contents parent, and the document id and
 * title come from that parent's document. Only the product-based constants use the format
 * argument.
 */
package solvedex.filemanager.htmltemplates;

import solvedex.filemanager.countbooks.ReportPage;

public enum GCFDocumentField 
{
    productname
    {
        @Override
        public Object get(ReportPage page,String format)
        {
            return GCFProductField.name.getData(format);
        }
    },productversion
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            return GCFProductField.version.getData(format);
        }
    }, time
     {
         @Override
        public Object get(ReportPage page,String format)
        {
            // Without a format the date is rendered as yyyy-MM-dd, rather than as the raw
            // millisecond count that GCFProductField.time returns for a null format.
            return GCFProductField.time.getData(format!=null?format:"yyyy-MM-dd");
        }
    },pageid
     {
         @Override
        public Object get(ReportPage page,String format)
        {
            return page.getPageNumberInDoc();
        }
    },pagetitle
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            return page.getTitle();
        }
    }, sectionid
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            // Requires page.tocPage and its parent to be non-null; the doc constants below need
            // the same.
            return page.tocPage.getParent().ID;
        }
    },sectiontitle
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            return page.tocPage.getParent().getTitle();
        }
    }, sectionpageid
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            return page.getPageNumberInSection();
        }
    },docid
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            return page.tocPage.getParent().getDocument().getID();
        }
    },doctitle
    {
         @Override
        public Object get(ReportPage page,String format)
        {
            return page.tocPage.getParent().getDocument().getTitle();
        }
    }
    ;
  
    public abstract Object get(ReportPage page,String format);
}
