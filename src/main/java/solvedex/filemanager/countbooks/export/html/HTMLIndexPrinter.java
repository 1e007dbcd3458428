/*
 * Writes the site's index page: a full-height two-column table with a link list on the left and,
 * on the right, an iframe named frmPages that opens on the first page file. createTOC groups
 * consecutive page files by section title and turns each included page into a link targeting that
 * iframe.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.SimpleHTMLTagPrinter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HTMLIndexPrinter {

    public HTMLIndexPrinter()
    {
    }
    
     public void print(String title, String styleSheet, List<HTMLSiteBuilder.ReportPageWithFile> files,
             PrintWriter out)
     {

         List<String> tocLines = createTOC(files);

        out.println("<!DOCTYPE html>");
        out.println("<html>");
        out.println("<head>");
        SimpleHTMLTagPrinter tagPrinter = new SimpleHTMLTagPrinter();
        tagPrinter.TITLE(out, title);
        SimpleHTMLTagPrinter.printStylesheet(out, styleSheet);
        out.println("<style>");
        out.println("html, body {");
        out.println("  padding: 0px;");
        out.println("  margin: 0px;");
        out.println("  height: 100%;");
        out.println("}");
        out.println("</style>");
        out.println("</head>");
        out.println("<body style=\"height: 100%; width: 100%;\">");
        // No h1 is printed for a null title.
        if(title != null) tagPrinter.H(out,1, title);
        out.println("<table style=\"height: 100%; width: 100%;\"><tr>");

        out.println("<td style=\"height: 100%; width: 200px; vertical-align: top;\">");
        for(String l : tocLines) out.println(l);
        
        out.println("</td>");

        out.println("<td style=\"vertical-align: top; border-left: thin silver solid;\">");
        // With no files the right column stays empty instead of reading from an empty list.
        if(files.size() > 0) {
        	out.println("<iframe name=\"frmPages\" src=\"./pages/" + files.get(0).getFilename()+"\" style=\"height: 100%; width: 100%; border:none;\">");
        	out.println("</iframe>");
        }
        out.println("</td>");
        
        out.println("</tr></table>");
        out.println("</body>");
        out.println("</html>");
        
        out.flush();
     }
     
    private List<String> createTOC(List<HTMLSiteBuilder.ReportPageWithFile> files)
    {
        //group the files by section title
        ArrayList<String> sectionLabels = new ArrayList<>();
        ArrayList<String> currentSectionLabels = new ArrayList<>();
        ArrayList<ArrayList<String>> pagesLabels = new ArrayList<>();
        // "---" is a starting label, so the first file opens a section unless matchesSection
        // accepts it; a new section starts whenever a file no longer matches the current one, so a
        // title that recurs later forms a separate group.
        String currentSection = "---";
        for(HTMLSiteBuilder.ReportPageWithFile e : files)
        {
            if(!e.matchesSection(currentSection))
            {
                currentSection = e.getSectionTitle();
                sectionLabels.add(currentSection);
                currentSectionLabels = new ArrayList<>();
                pagesLabels.add(currentSectionLabels);
            }
            // Pages not flagged for the printed TOC still drive grouping but get no link; links
            // are labelled by page number.
            if(e.page.tocPage.includeInPrintedTOC)
                currentSectionLabels.add("<a target=\"frmPages\" href=\"./pages/" + e.getFilename() + "\">" +
                        e.page.getPageNumber() + "</a>");
        }
        //write up the section headers and their pages:
        ArrayList<String> result = new ArrayList<>();
        result.add("<ul class=\"toc\">");
        for(int i=0; i<sectionLabels.size(); i++)
        {
            List<String> pagesInSection = pagesLabels.get(i);
            // Sections whose pages were all excluded are dropped, e.g. files in sections A, A, B
            // with B excluded give one A heading with two links.
            if(pagesInSection.size() > 0) {
              result.add("<li class=\"toc_section\">" + sectionLabels.get(i));
              result.add("<ul>");
              for(String pageLabel : pagesInSection) result.add("<li class=\"toc_page\">" + pageLabel + "</li>");
              result.add("</ul>");
              result.add("</li>");
            }
        }
        result.add("</ul>");
        return result;
    }
    
}
