/*
 * Builds the console text that reports content export and import runs, and works out where an
 * export archive is written. createStatsMsg is the main entry: it draws a boxed header with
 * createResultHeader, adds the one-line verdict from getResultMsg, then tallies per-asset results
 * into bullet lines that depend on the operation type and overall status. The display methods
 * build similar note sections and print them to standard output unless CloudClient suppresses
 * status messages. deriveExportDirAndFileName splits a user-given export path into a directory and
 * a file name, creating a unique .zip name when the path is a directory.
 */
package com.vmware.cloudclient.vcac.utils;

import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.startup.CloudClient;
import com.vmware.cloudclient.vcac.domain.PrecheckType;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationInfo;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationResult;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationStatus;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationType;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.util.Assert;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for displaying content export and import command results
 */
public class ContentResultHelper {

    public static final String NEWLINE = "\n";
    public static final String SPACE = " ";
    public static final String SEPARATOR = "\n=========\n";
    private static final String PLUS = "+";
    private static final String MINUS = "-";
    private static final String BAR = "|";
    public static final String STAR = " * ";

    public static final String HYPHEN = "-";

    public static final String ZIP_EXT = ".zip";

    private static final Logger logger = LoggerFactory.getLogger(ContentResultHelper.class);

    /**
     *  Appends information about the success, failure and warning information as per
     *  result for the different operations.
     */
    public static void createStatsMsg(OperationInfo operationResource, StringBuilder responseString, boolean dryRun, boolean verbose) {
        // The header label is the operation type text from getOperationTypeMsg, capitalized,
        // followed by the localized section word, so the box reads for example "Import Result".
        createResultHeader(responseString, WordUtils.capitalize(getOperationTypeMsg(operationResource, dryRun)) + SPACE + Message.Instance.get("vra.content.result.section"));
        responseString.append(getResultMsg(operationResource, dryRun));

        // Each result adds to at most one counter. A SUCCESS result that still carries operation
        // errors is counted nowhere, so the counts need not add up to the number of results.
        int successCount = 0;
        int warningCount = 0;
        int importedCount = 0;
        int failureCount = 0;
        List<OperationResult> results = operationResource.getOperationResults();

        for (OperationResult result : results) {
            if (result.getOperationStatus() == OperationStatus.SUCCESS && result.getOperationErrors().size() == 0) {
                successCount++;
            } else if (result.getOperationStatus() == OperationStatus.WARNING) {
                warningCount++;
            } else if (result.getOperationStatus() == OperationStatus.FAILED) {
                failureCount++;
            }
        }

        if (operationResource.getOperationType() == OperationType.IMPORT) {
            // For a real import, warned assets were still imported. For example, 3 clean
            // successes, 1 warning and 2 failures give importedCount 4, failureCount 2.
            importedCount = successCount + warningCount;
            if (isNotFailed(operationResource.getOperationStatus())) {
                // SUCCESS or WARNING overall reports every imported asset. With the counts above
                // but a FAILED overall status, the next branch writes the 2 failures and then a
                // partial-import line for 4.
                responseString.append(STAR).append(Message.Instance.get("vra.content.import.success", importedCount)).append(NEWLINE);
            } else if (operationResource.getOperationStatus() == OperationStatus.FAILED) {
                if (failureCount > 0) {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.import.failed", failureCount)).append(NEWLINE);
                }

                // information about any assets that were imported despite failures
                if (importedCount > 0) {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.partial.import", importedCount)).append(NEWLINE);
                } else {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.nothing.imported")).append(NEWLINE);
                }
            }
        } else if (operationResource.getOperationType() == OperationType.IMPORT_DRY_RUN) {
            if (OperationStatus.SUCCESS == operationResource.getOperationStatus()) {
                responseString.append(STAR).append(Message.Instance.get("vra.content.import.dry.run.success", successCount)).append(NEWLINE);
            } else if (OperationStatus.WARNING == operationResource.getOperationStatus()) {
                if (successCount > 0) {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.import.dry.run.success", successCount)).append(NEWLINE);
                }
                if (warningCount > 0) {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.import.dry.run.warning", warningCount)).append(NEWLINE);
                }
            } else {
                responseString.append(STAR).append(Message.Instance.get("vra.content.import.failed", failureCount)).append(NEWLINE);
            }
            responseString.append(STAR).append(Message.Instance.get("vra.content.nothing.imported")).append(NEWLINE);
            if (operationResource.getOperationStatus() == OperationStatus.WARNING && !verbose) {
                responseString.append(STAR).append(Message.Instance.get("vra.content.run.verbose")).append(NEWLINE);
            }
        } else if (operationResource.getOperationType() == OperationType.EXPORT_DRY_RUN) {
            if (OperationStatus.SUCCESS == operationResource.getOperationStatus()) {
                responseString.append(STAR).append(Message.Instance.get("vra.content.export.precheck.success", successCount)).append(NEWLINE);
            } else if (OperationStatus.WARNING == operationResource.getOperationStatus()) {
                if (successCount > 0) {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.export.precheck.success", successCount)).append(NEWLINE);
                }
                if (warningCount > 0) {
                    responseString.append(STAR).append(Message.Instance.get("vra.content.export.precheck.warning", warningCount)).append(NEWLINE);
                }
            } else {
                // For a failed export precheck no count is shown. Only the dry-run or precheck
                // wording is filled into the message.
                responseString.append(STAR).append(Message.Instance.get("vra.content.export.precheck.failed", getDryRunOperationType(dryRun))).append(NEWLINE);
            }
            // Hint at verbose output only when the overall status is warning
            if (operationResource.getOperationStatus() == OperationStatus.WARNING && !verbose) {
                // A plain EXPORT type matches none of these branches, so only the header and the
                // verdict line are written for it.
                responseString.append(STAR).append(Message.Instance.get("vra.content.run.verbose")).append(NEWLINE);
            }
        }
    }

    /**
     *  Checks the final status for the operation to based on overall warning.
     */
    public static boolean checkFinalStatusWarning(OperationInfo operationResource) {
        // Compares with equals on the overall status, so the operation must already carry a
        // non-null status.
        return operationResource.getOperationStatus().equals(OperationStatus.WARNING)
                ? true : false;
    }

    /**
     * Checks whether the overall status of the operation is failed.
     */
    public static boolean checkOperationFailed(OperationInfo operationResource) {
        return operationResource.getOperationStatus().equals(OperationStatus.FAILED)
                ? true : false;
    }

    /**
     * Checks if the status is either success or warning, which considered as not failed
     */
    public static boolean isNotFailed(OperationStatus status) {
        // Only SUCCESS and WARNING count as not failed. Any other status value, including null,
        // gives false.
        return status == OperationStatus.SUCCESS || status == OperationStatus.WARNING
                ? true : false;
    }

    /**
     * Checks if pre-check is ON or WARN
     */
    public static boolean isPrecheckEnabled(PrecheckType precheckType) {
        return precheckType == PrecheckType.ON || precheckType == PrecheckType.WARN;
    }

    /**
     * Returns the operation type message that is used as part of the operation result.
     */
    public static String getOperationTypeMsg(OperationInfo operationResource, boolean isDryRun) {
        // Stays null for any operation type not listed in the switch, and callers then pass that
        // null on into their messages.
        String operationTypeMsg = null;
        switch (operationResource.getOperationType()) {
            case IMPORT:
                operationTypeMsg = Message.Instance.get("vra.content.import");
                break;
            case EXPORT:
                operationTypeMsg = Message.Instance.get("vra.content.export");
                break;
            case EXPORT_DRY_RUN:
                operationTypeMsg = Message.Instance.get("vra.content.export.precheck");
                break;
            case IMPORT_DRY_RUN:
                // IMPORT_DRY_RUN serves both a dry run and an import precheck, so the caller's
                // flag picks the wording.
                if (isDryRun) {
                    operationTypeMsg = Message.Instance.get("vra.content.import.dry.run");
                } else {
                    operationTypeMsg = Message.Instance.get("vra.content.import.precheck");
                }
                break;
            default:
                break;
        }
        return operationTypeMsg;
    }

    /**
     * Returns the complete result message based on status that is used for the operation result.
     */
    public static String getResultMsg(OperationInfo operationResource, boolean dryRun) {

        String operationType = getOperationTypeMsg(operationResource, dryRun);
        String status = null;
        String msg = null;
        switch (operationResource.getOperationStatus()) {
            case FAILED:
                // to denote partial import due to failures in certain asset types
                String failureMsg = Message.Instance.get("vra.failure") + SPACE;
                // A failed import is worded as partial when at least one asset did not fail (see
                // checkIfPartialImport). Other failed operations get the generic "<type> failed"
                // text.
                if (operationResource.getOperationType() == OperationType.IMPORT && checkIfPartialImport(operationResource)) {
                    // Still a failure, but some assets were imported successfully.
                    msg = failureMsg + Message.Instance.get("vra.content.partial.import.status");
                } else {
                    status = Message.Instance.get("failed");
                    msg = failureMsg + operationType + SPACE + status;
                }
                break;
            case WARNING:
                status = Message.Instance.get("vra.operation.warning");
                String warningMsg = Message.Instance.get("vra.warning") + SPACE;
                msg = warningMsg + Message.Instance.get("vra.content.operation.finished", operationType, status);
                break;
            case SUCCESS:
                status = Message.Instance.get("success");
                String successMsg = Message.Instance.get("vra.success") + SPACE;
                msg = successMsg + Message.Instance.get("vra.content.operation.finished", operationType, status);
                break;
            // should not come here, though log
            default:
                logger.error("Invalid status message received for content operation" + status);
                break;
        }
        // The returned verdict always ends with a newline, so createStatsMsg can add bullet lines
        // straight after it.
        return msg.concat(NEWLINE);
    }


    /**
     * Verifies if this is an import failure that would have imported few assets without failures.
     */
    public static boolean checkIfPartialImport(OperationInfo operation) {
        // True only when the overall status is FAILED and at least one result is not FAILED. For
        // example, results WARNING and FAILED give true, while two FAILED results give false.
        boolean isPartial = false;
        if (OperationStatus.FAILED == operation.getOperationStatus()) {
            for (OperationResult result : operation.getOperationResults()) {
                if (OperationStatus.FAILED != result.getOperationStatus()) {
                    isPartial = true;
                    break;
                }
            }
        }
        return isPartial;
    }

    /**
     * Adds a warning about the handling of secure values to the final results message
     * and returns the matching secure value format.
     */
    public static SecureValueOperationType appendSecureFormatWarning(boolean excludePasswords, StringBuilder responseString) {
        SecureValueOperationType sensitiveItemOperationType;

        // Excluding passwords selects BLANKOUT, and including them selects DECRYPT. In both cases
        // two bullet lines telling the user about it are added, and the returned type is meant for
        // the export request.
        if (excludePasswords) {
            sensitiveItemOperationType = SecureValueOperationType.BLANKOUT;
            responseString.append(STAR).append(Message.Instance.get("vra.content.export.exclude.password.warning")).append(NEWLINE);
            responseString.append(STAR).append(Message.Instance.get("vra.content.export.exclude.password.warning.cont")).append(NEWLINE);
        } else {
            sensitiveItemOperationType = SecureValueOperationType.DECRYPT;
            responseString.append(STAR).append(Message.Instance.get("vra.content.export.include.password.warning")).append(NEWLINE);
            responseString.append(STAR).append(Message.Instance.get("vra.content.export.include.password.warning.cont")).append(NEWLINE);
        }
        return sensitiveItemOperationType;
    }

    /**
     * Displays start message for pre-check.
     */
    public static void displayExportPrecheckStartMessage(String id, StringBuilder responseString) {

        responseString.append(STAR);
        responseString.append(Message.Instance.get("vra.content.export.precheck.start", id)).append(NEWLINE);
        // The whole builder is printed, including anything the caller had already appended before
        // this line, not just the start message.
        if (!CloudClient.isSuppressStatusMessages()) {
            System.out.print(responseString.toString());
        }
    }

    /**
     * Displays start message for dry-run
     */
    public static void displayImportDryRunStartMessage(File fileName, Boolean dryRun) {
        StringBuilder responseStr = new StringBuilder();
        ContentResultHelper.createResultHeader(responseStr, Message.Instance.get("vra.content.notes.section"));

        // Chooses between the dry-run and the precheck wording for the same start message.
        String operationType = getDryRunOperationType(dryRun);

        responseStr.append(STAR);
        responseStr.append(Message.Instance.get("vra.content.import.dry.run.start", operationType, fileName)).append(NEWLINE);
        if (!CloudClient.isSuppressStatusMessages()) {
            System.out.print(responseStr.toString());
        }
    }

    /**
     * Display import start operation
     */
    public static void displayImportStartMessage(File fileName) {
        StringBuilder responseStr = new StringBuilder();
        ContentResultHelper.createResultHeader(responseStr, Message.Instance.get("vra.content.notes.section"));

        responseStr.append(STAR);
        responseStr.append(Message.Instance.get("vra.content.import.start", fileName)).append(NEWLINE);
        if (!CloudClient.isSuppressStatusMessages()) {
            System.out.print(responseStr.toString());
        }
    }

    /**
     * Returns the text based on Dry Run or Pre-check.
     */
    public static String getDryRunOperationType(Boolean dryRun) {
        String operationType;
        // The flag is unboxed here, so a null Boolean throws NullPointerException.
        if (dryRun) {
            operationType = Message.Instance.get("vra.content.dry.run");
        } else {
            operationType = Message.Instance.get("vra.content.precheck");
        }
        return operationType;
    }

    /**
     * Extracts the failure and warning assets alone so as to display as part of error messages later.
     */
    public static List<OperationResult> extractFailureEntities(OperationInfo operationResource) {
        List<OperationResult> operationResults = new ArrayList<OperationResult>();
        // Keeps WARNING, FAILED and any other non-SUCCESS results, in their original order. A
        // SUCCESS result is dropped even if it lists errors, which differs from how createStatsMsg
        // counts it.
        for (OperationResult operationResult : operationResource.getOperationResults()) {
            if (OperationStatus.SUCCESS == operationResult.getOperationStatus()) {
                continue;
            }
            operationResults.add(operationResult);
        }
        return operationResults;
    }

    /**
     * Checks if the input path provided for the export operation is a filename or directoryName
     * If its a directoryName, a simple filename with a default pattern is generated in case, that file
     * already exists in the target directory.
     */
    public static void deriveExportDirAndFileName(File exportFile, StringBuilder targetDirectory, StringBuilder targetFile, String computedFileName) {
        // Works on the absolute path, so a relative name such as "out.zip" still has a parent
        // directory to append.
        Path exportFilePath = Paths.get(exportFile.getAbsolutePath());

        // Both output builders are only appended to, so callers should pass them in empty.
        if (Files.isDirectory(exportFilePath)) {
            computeFileNameForExport(exportFile, computedFileName, targetFile);
            targetDirectory.append(exportFilePath.toString());
        } else {
            // A path that is not an existing directory is taken as the target file as given,
            // whether or not that file exists, and no .zip extension is added.
            targetFile.append(exportFilePath.getFileName().toString());
            targetDirectory.append(exportFilePath.getParent().toString());
        }
    }

    /**
     * Computes a file name for the export; a random numeric suffix is added
     * when the default name already exists in the target directory.
     */
    private static void computeFileNameForExport(File targetDirectory, String computedFileName, StringBuilder targetFileStringBuilder) {
        // The first choice is computedFileName plus ".zip" in the target directory, for example
        // "content.zip".
        StringBuilder candidateFile = new StringBuilder(computedFileName + ZIP_EXT);
        Path filePath = Paths.get(targetDirectory.getAbsolutePath(), candidateFile.toString());

        if (Files.exists(filePath)) {
            String suffixedName;
            do {
                // When that name is taken, a hyphen and three random digits are tried instead, for
                // example "content-042.zip". New random suffixes are drawn until a name that does
                // not exist is found.
                suffixedName = computedFileName + HYPHEN + RandomStringUtils.randomNumeric(3) + ZIP_EXT;
            } while (Files.exists(Paths.get(targetDirectory.getAbsolutePath(), suffixedName)));
            targetFileStringBuilder.append(suffixedName);
        } else {
            targetFileStringBuilder.append(candidateFile);
        }
    }

    /**
     * Creates a formatted header. For example message of text "Result"
     * <pre>
           +------+
           |Result|
           +------+
     * </pre>
     */
    public static void createResultHeader(StringBuilder sb, String text) {
        Assert.notNull(sb, "Passed in string buffer cannot be null to create the header");
        Assert.notNull(text, "Passed in string buffer cannot be null to create the header");
        // col is one past the text length. The border therefore has col+1 characters, plus signs
        // at both ends, which matches the width of "|text|". For "Result", col is 7 and the border
        // is "+------+".
        int col = text.length() + 1;

        sb.append(NEWLINE);
        createResultHeaderLine(sb, col);
        sb.append(NEWLINE);
        sb.append(BAR + text);

        // The loop runs once with j equal to col, and since j % col is 0 it adds the closing bar
        // right after the text.
        for (int j = text.length() + 1; j <= col; j++) {
            if (j % col == 0) {
                sb.append(BAR);
            } else {
                sb.append(SPACE);
            }
        }
        sb.append(NEWLINE);
        createResultHeaderLine(sb, col);
        sb.append(NEWLINE);
    }

    private static void createResultHeaderLine(StringBuilder sb, int i) {
        // Writes i+1 characters: a plus sign at positions 0 and i and minus signs between them.
        for (int j = 0; j <= i; j++) {
            if (j % i == 0) {
                sb.append(PLUS);
            } else {
                sb.append(MINUS);
            }
        }
    }
}
