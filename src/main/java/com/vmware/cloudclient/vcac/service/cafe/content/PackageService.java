/*
 * Manages packages in the content-management service: listing packages and their contents,
 * reading, creating or updating, deleting, importing and validating package files, and exporting a
 * package to a zip file. Each method fetches the remote package client from the registry on every
 * call. createOrUpdate saves through createOrUpdatePackage, then picks a localized success message
 * from the operation the caller names. Save, delete, export and export-validation failures are
 * wrapped in CloudClientException, whose text is a localized prefix plus the cause's message.
 * Listing, reading, import and import-validation calls let remote errors pass through.
 */
package com.vmware.cloudclient.vcac.service.cafe.content;

import com.vmware.cloudclient.exception.CloudClientException;
import com.vmware.cloudclient.messages.Message;
import com.vmware.cloudclient.vcac.service.cafe.AbstractCafeService;
import com.vmware.vcac.contentmanagement.rest.stubs.Content;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationInfo;
import com.vmware.vcac.contentmanagement.rest.stubs.ResolutionMode;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class PackageService extends AbstractCafeService {
    private static final Logger logger = LoggerFactory.getLogger(PackageService.class);

    /**
     * Returns one page of packages as chosen by pageable.
     */
    public Collection<com.vmware.vcac.contentmanagement.rest.stubs.Package> list(Pageable pageable) {
        logger.info("Retrieving list of packages");
        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);
        final Collection<com.vmware.vcac.contentmanagement.rest.stubs.Package> packages = packageService.getAllPackages(pageable).getContent();
        logger.info("Finished retrieving list of packages");
        return packages;
    }

    /**
     * An empty package id fails before any remote call; the result is one page of that package's
     * contents.
     */
    public Collection<Content> listPackageContents(final String pkgId, final Pageable pageable) {
        if (StringUtils.isEmpty(pkgId)) {
            throw new CloudClientException("vra.requires.package.id");
        }

        logger.info("Retrieving list of content for package [{}]", pkgId);
        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);
        final Collection<Content> contents = packageService.getPackageContents(pkgId, pageable).getContent();
        logger.info("Finished retrieving list of content for package [{}]", pkgId);
        return contents;
    }

    public com.vmware.vcac.contentmanagement.rest.stubs.Package get(final String id) {
        if (StringUtils.isEmpty(id)) {
            throw new CloudClientException("vra.requires.package.id");
        }

        logger.info("Retrieving package with id [{}]", id);
        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);
        final com.vmware.vcac.contentmanagement.rest.stubs.Package pkg = packageService.getPackage(id);
        logger.info("Finished retrieving package with id [{}]", pkg.getId());

        return pkg;
    }

    /**
     * The operation only chooses the message, so the same save runs for all four values. A null
     * operation makes the switch throw NullPointerException after the package has already been
     * saved.
     */
    public String createOrUpdate(final com.vmware.vcac.contentmanagement.rest.stubs.Package pkg, final PackageOperation packageOperation) {
        String result = null;
        final String packageId = createOrUpdatePackage(pkg);

        switch (packageOperation) {
        case CREATE:
            result = Message.Instance.get("vra.package.creation.success", packageId);
            break;
        case UPDATE:
            result = Message.Instance.get("vra.package.update.success", packageId);
            break;
        case ADDCONTENT:
            result = Message.Instance.get("vra.package.addcontent.success", packageId);
            break;
        case REMOVECONTENT:
            result = Message.Instance.get("vra.package.removecontent.success", packageId);
            break;
        // The four handled constants never reach this branch; it covers any further enum constant.
        default:
            result = Message.Instance.get("vra.package.unexpectedcommand", packageId);
            break;
        }
        return result;
    }

    /**
     * Returns the id from the server's response rather than pkg.getId(), so a package sent without
     * an id gets its new id back here.
     */
    public String createOrUpdatePackage(final com.vmware.vcac.contentmanagement.rest.stubs.Package pkg) {
        Assert.notNull(pkg, "Package cannot be null");

        logger.info("Creating or updating package [{}] with id [{}]", pkg.getName(), pkg.getId());
        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);
        String result;
        try {
            result = packageService.createOrUpdatePackage(pkg).getId();
        } catch (Exception e) {
            logger.error("Unable to create package. Exception: " + e.getMessage());
            result = Message.Instance.get("vra.failed.to.create.package") + " " + e.getLocalizedMessage();
            throw new CloudClientException(result, e);
        }

        logger.info("Finished creating or updating package [{}] with id [{}]", pkg.getName(), result);
        return result;
    }

    public void delete(final String pkgId) {
        // This log line runs before the id check, so an empty id is still logged before the call
        // fails.
        logger.info("Deleting package with id [{}]", pkgId);

        if (StringUtils.isEmpty(pkgId)) {
            throw new CloudClientException("vra.requires.package.id");
        }

        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);
        try {
            packageService.deletePackageById(pkgId);
            logger.info("Deleted package with id [{}]", pkgId);
        } catch (Exception e) {
            logger.error("Unable to delete package. Exception: " + e.getMessage());
            String result = Message.Instance.get("vra.failed.to.delete.package") + " " + e.getLocalizedMessage();
            throw new CloudClientException(result, e);
        }
    }

    /**
     * The path and mode go to the remote client unchecked, and its errors are not wrapped here.
     */
    public OperationInfo importPackage(String filePath, ResolutionMode mode) {
        logger.info("Importing package at location [{}]", filePath);
        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);

        OperationInfo importInfo = packageService.importPackage(filePath, mode);
        logger.info("Finished importing package at location [{}]", filePath);

        return importInfo;
    }

    /**
     * Takes the same inputs as importPackage but only validates them, returning the remote
     * client's OperationInfo.
     */
    public OperationInfo validatePackage(String filePath, ResolutionMode mode) {
        logger.info("Validate package at location [{}]", filePath);

        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);

        OperationInfo contentImportInfo = packageService.validatePackage(filePath, mode);
        logger.info("Finished validating package at location [{}]", filePath);

        return contentImportInfo;
    }

    /**
     * Inputs pass to the remote client unchecked. Only IOException is wrapped, including one
     * raised while resolving the canonical path; other failures pass through.
     */
    public String exportPackage(String pkgId, String baseDir, String fileName, SecureValueOperationType secureValueFormat) {
        logger.info("Exporting package [{}] in directory [{}] with name [{}]", pkgId, baseDir, fileName);

        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);

        try {
            File file = packageService.getPackageAsZipFile(pkgId, baseDir, fileName, secureValueFormat);
            logger.info("Finished exporting package to location [{}]", file.getCanonicalPath());
            // The canonical path is resolved a second time here, once for the log above and once
            // for the return value.
            return file.getCanonicalPath();
        } catch (IOException e) {
            logger.error("Unable to export package. Exception: " + e.getMessage());
            String result = Message.Instance.get("vra.failed.to.export.package") + " " + e.getLocalizedMessage();
            throw new CloudClientException(result, e);
        }
    }

    /**
     * Checks whether a package can be exported. Unlike the import checks, every exception here is
     * wrapped with a localized prefix.
     */
    public OperationInfo validateExport(String pkgId) {
        logger.info("Validating package [{}] for export", pkgId);

        final com.vmware.vcac.contentmanagement.rest.client.service.PackageService packageService = getService(RegistryCatalog.CONTENT_MANAGEMENT_SERVICE,
            com.vmware.vcac.contentmanagement.rest.client.service.PackageService.class);
        try {
            OperationInfo exportInfo = packageService.validateExport(pkgId);
            logger.info("Finished validating package [{}] for export", pkgId);
            return exportInfo;
        } catch (Exception e) {
            logger.error("Unable to validate package for export. Exception: " + e.getMessage());
            String result = Message.Instance.get("vra.failed.to.validate.package") + " " + e.getLocalizedMessage();
            throw new CloudClientException(result, e);
        }
    }
}
