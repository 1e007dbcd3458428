/*
 * Reads a line-based rules file into a ContractSubmissionRules and writes one back out. Each
 * non-empty line not starting with '-' is offered to the FileRecordType constants in declaration
 * order, and the first whose addLine returns true claims it; a line none accepts is dropped. The
 * section banners writeText prints start with '-', so the loader treats them as comments.
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.EnumHeaderRecords;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Map;

public class ContractSubmissionCheckParamsIO {

    public ContractSubmissionRules loadContractRules(File file) throws Exception {
        ContractSubmissionRules result = new ContractSubmissionRules();

        // The finally block closes the reader even when a parser throws, e.g. on an unknown detail
        // name, which ends the whole load.
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            while (line != null) {
                if (line.length() > 0) {
                    if (line.charAt(0) != '-') {
                        // if not a comment
                        addLine(line, result);
                    }
                }
                line = reader.readLine();
            }

        } finally {
            reader.close();
        }
        return result;
    }

    /**
     * Try most to least specific
     */
    public enum FileRecordType {

        /**
         * Claims "name value" lines whose first space is at index 4 or more, e.g. "purchaser P1"
         * with its space at 9; shorter first words fall through, and param_ lines are left for
         * otherparam.
         */
        details {
            @Override
            public boolean addLine(String line, ContractSubmissionRules result) throws Exception {
                int posOfFirstZero = line.indexOf(' ');
                if (posOfFirstZero < 4) {
                    return false;
                }

                String record_type = line.substring(0, posOfFirstZero);
                if (record_type.startsWith("param_")) {
                    return false;
                }

                String record_details = line.substring(posOfFirstZero + 1).trim();
                // An unknown name such as "notes x" makes valueOf throw IllegalArgumentException,
                // which aborts loadContractRules.
                ContractDetailsEnum.valueOf(record_type).set(record_details, result.details);
                return true;
            }
        },
        /**
         * Claims any line with no space at all: "5" is parsed and passed to fromCode, giving c005.
         * The line is consumed even when it is not a number or names no check, because the
         * exception is caught and true is still returned.
         */
        rulecheck {
            @Override
            public boolean addLine(String line, ContractSubmissionRules result) throws Exception {
                int posOfFirstZero = line.indexOf(' ');
                if (posOfFirstZero != -1) {
                    return false;
                }

                String record_type = line;
                try {
                    int ruleID = Integer.parseInt(record_type);

                    ContractSubmissionChecks c = ContractSubmissionChecks.fromCode(ruleID);
                    result.addCheck(c);
                } catch (Exception ex) {
                }
                return true;
            }
        },
        /**
         * Claims lines whose first space is at index 2, a two-letter record code then its value
         * such as "TF x"; an unknown code makes valueOf throw.
         */
        headerparam {
            @Override
            public boolean addLine(String line, ContractSubmissionRules result) throws Exception {
                int posOfFirstZero = line.indexOf(' ');
                if (posOfFirstZero != 2) {
                    return false;
                }

                String record_details = line.substring(posOfFirstZero + 1).trim();
                EnumHeaderRecords header = EnumHeaderRecords.valueOf(line.substring(0, 2));
                
                // ignore headers that may occur more than once
                if (!header.mayHaveMultiple()) {
                    result.checkparams.singleheaders.put(header, record_details);
                }
                return true;
            }
        },
        
        /**
         * Claims "param_<name> value" lines: "param_hours 48" strips the six-letter prefix to
         * "hours" and stores 48. A line reaching here unclaimed, such as "abc x" with its space at
         * 3, is dropped.
         */
        otherparam {
            @Override
            public boolean addLine(String line, ContractSubmissionRules result) throws Exception {
                int posOfFirstZero = line.indexOf(' ');
                if (posOfFirstZero < 3) {
                    return false;
                }

                String record_type = line.substring(0, posOfFirstZero);
                if (record_type.startsWith("param_")) {
                    String t = record_type.substring(6);
                    String value = line.substring(posOfFirstZero + 1).trim();

                    ContractSubmissionCheckParams.OtherParamsEnum p = ContractSubmissionCheckParams.OtherParamsEnum.valueOf(t);
                    p.set(result.checkparams.otherparams, value);
                    return true;
                }

                return false;
            }
        }
        ;

        public abstract boolean addLine(String line, ContractSubmissionRules result) throws Exception;
    }

    /**
     * Relies on FileRecordType declaration order; headerparam and otherparam only see lines that
     * details and rulecheck have declined.
     */
    private void addLine(String line, ContractSubmissionRules result) throws Exception {
        for (FileRecordType frt : FileRecordType.values()) {
            if (frt.addLine(line, result)) {
                // stop at the first type that accepts the line
                return;
            }
        }
    }

    public void writeText(ContractSubmissionRules contract, File file) throws Exception {
        // PrintWriter(File) creates or truncates the file, and the finally block closes it even if
        // writing fails.
        PrintWriter out = new PrintWriter(file);
        try {
            writeText(contract, out);
        } finally {
            out.close();
        }
    }

    /**
     * Sections come out as detail names in enum order, enabled checks by numeric code, single
     * headers in HashMap iteration order, then other params with the param_ prefix that otherparam
     * expects.
     */
    public void writeText(ContractSubmissionRules contract, PrintWriter out) throws Exception {
        out.println("---- CONTRACT DETAILS ----");
        for (ContractDetailsEnum d : ContractDetailsEnum.values()) {
            if (d.isSet(contract.details)) {
                out.print(d.name());
                out.print(' ');
                out.println(d.get(contract.details));
                out.flush();
            }
        }

        out.println("---- CHECKS ----");
        for (ContractSubmissionChecks c : ContractSubmissionChecks.values()) {
            if (contract.hasCheck(c)) {
                out.print(c.getCode());
                out.print(' ');
                out.println();
                out.flush();
            }
        }

        out.println("--- SINGLE HEADERS --");
        for (Map.Entry<EnumHeaderRecords, String> h : contract.checkparams.singleheaders.entrySet()) {
            out.println( h.getKey() + " " + h.getValue());
        }
        out.flush();

        out.println("--- OTHER PARAMS --");
        for (ContractSubmissionCheckParams.OtherParamsEnum param : ContractSubmissionCheckParams.OtherParamsEnum.values()) {
            if (param.isSet(contract.checkparams.otherparams)) {
                out.println( "param_" + param.name() + " " + param.get(contract.checkparams.otherparams));
            }
        }
        out.flush();
    }

}
