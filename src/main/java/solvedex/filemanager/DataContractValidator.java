/*
 * Checks each count file's header against a set of contract rules and reports the results as one
 * HTML page. buildReport loads the rules, then lets the project count data call back into
 * ContractRuleEvaluator for each count file. The evaluator writes one text fragment per file into
 * outputdir and remembers it. printHTML then joins the fragments into the result page. A missing
 * rule file, an unreadable rule file or a rule file with no rules each produce a single-line
 * message page instead, and no fragments are written.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.contracts.ContractSubmissionCheckParams;
import solvedex.filemanager.contracts.ContractSubmissionCheckParamsIO;
import solvedex.filemanager.contracts.ContractSubmissionRules;
import solvedex.project.PsProjectCountData;
import solvedex.project.RawTrafficDataHeaderReceiver;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates HTML page from a Rule file and the project count data.<br/>
 * Creates one output fragment for each count file.<br/>
 * Creates the result HTML file from the fragments.
 */
public class DataContractValidator {

    /**
     * Creates html output for the project count data
     * @throws Exception 
     */
    public void buildReport(File ruleFile, File outputdir, File resultHTML, PsProjectCountData counts) throws Exception {
        
        if (!ruleFile.exists()) {
            SimpleHTMLTagPrinter.printSingleLineMessage("Rule file not found: " + ruleFile.getName(), resultHTML);
            return;
        }
        ContractSubmissionCheckParamsIO io = new ContractSubmissionCheckParamsIO();
        
        ContractRuleEvaluator ruleeval= new ContractRuleEvaluator();
        
        try {
            ruleeval.rules = io.loadContractRules(ruleFile);
        } catch (Exception ex) {
            SimpleHTMLTagPrinter.printSingleLineMessage("Error reading rule file<br />" + ex.getMessage(), resultHTML);
            return;
        }
        
        if (ruleeval.rules.getNumberOfRules() == 0) {
            SimpleHTMLTagPrinter.printSingleLineMessage("No rules defined in " + ruleFile.getName(), resultHTML);
            return;
        }
        // The directory must exist before the iteration, because receive writes its fragments into
        // it.
        outputdir.mkdirs();
        ruleeval.outputdir = outputdir;
        counts.iterateRawCountMetaData(ruleeval);
        
        printHTML(ruleeval.fragments, resultHTML);
    }

    private void printHTML(List<File> fragments, File resultHTML) throws Exception{
        PrintWriter out = new PrintWriter(resultHTML);
        try {
            out.println("<!DOCTYPE html>");
            out.println("<html>");
            out.println("<head>");
            out.println("<style>");
            out.println("  h1 {");
            out.println("    font-family: Verdana;");
            out.println("    font-size: 20px;");
            out.println("  }");
            out.println("</style>");
            out.println("</head>");
            out.println("<body>");
            
            // Each fragment becomes a div headed by its file name. Its lines are printed without
            // separators, so consecutive lines run together.
            for (File fragFile:fragments) {
                List<String> lines = CopyUtils.loadStrings(fragFile);
                out.println("<div>");
                out.println("<h1>" + fragFile.getName() + "</h1>");
                for (String line:lines) {
                    out.print(line);
                }
                out.println("<br />");
                out.println("</div>");
                out.flush();
            }
        } finally {
            // Closing tags are written in finally, so the page is still closed if loading a
            // fragment throws, before the exception propagates.
            out.println("</body>");
            out.println("</html>");
            out.flush();
            out.close();
        }
    }

    
    
    /**
     * Receives each count file header and creates an HTML fragment file
     */
    class ContractRuleEvaluator implements RawTrafficDataHeaderReceiver {
        /**
         * Set by buildReport before the iteration starts, since receive calls it for every file.
         */
        private ContractSubmissionRules rules = null;
        private File outputdir;
        private ArrayList<File> fragments = new ArrayList<>();
        
        @Override
        public boolean onStart(int numberOfFiles) {
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
            // Fragments are named after the count file name, so two count files with the same name
            // write to the same fragment file.
            File fragment = new File(outputdir, file.fileName.toString());
            
            ContractSubmissionCheckParams params = rules.initParams(file.data.header);
            List<ContractSubmissionRules.CheckReportItem> items =  rules.evaluateContract(file.data.header, params);
            
            // A fragment that fails to write is deleted and left out of the report, and the
            // iteration continues with a normal response.
            try {
                writeFileResult(items, fragment);
                fragments.add(fragment);
            } catch (Exception ex) {
                fragment.delete();
            }
            return ReceiveResponse.normal;
        }

        /**
         * Writes two lines per report item: the rule description, then the item's own string form.
         */
        private void writeFileResult(List<ContractSubmissionRules.CheckReportItem> items, File result) throws Exception {
            PrintWriter pw = new PrintWriter(result);
            try {
                for (ContractSubmissionRules.CheckReportItem item:items) {
                    pw.println(item.rule.description);
                    pw.println(item.toString());
                }
            } finally {
                pw.close();
            }
        }
        
    }
    
    
}
