/*
 * Stand-in for the automation server's REST client library (not available here): the packages
 * of the content management service, their export as a zip and the import of such a zip.
 */
package com.vmware.vcac.contentmanagement.rest.client.service;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.domain.Pageable;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.vmware.vcac.contentmanagement.rest.stubs.Content;
import com.vmware.vcac.contentmanagement.rest.stubs.OperationInfo;
import com.vmware.vcac.contentmanagement.rest.stubs.Package;
import com.vmware.vcac.contentmanagement.rest.stubs.ResolutionMode;
import com.vmware.vcac.platform.content.secure.SecureValueOperationType;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

public class PackageService extends AbstractService {

    public PackageService(RestClient restClient) {
        super(restClient);
    }

    public PagedResources<Package> getAllPackages(Pageable pageable) {
        return get("api/packages", pageable, new ParameterizedTypeReference<PagedResources<Package>>() {
        });
    }

    public PagedResources<Content> getPackageContents(String id, Pageable pageable) {
        return get("api/packages/{id}/contents", pageable, new ParameterizedTypeReference<PagedResources<Content>>() {
        }, id);
    }

    public Package getPackage(String id) {
        return get("api/packages/{id}", Package.class, id);
    }

    /** Creates a package without an id; replaces the one with the package's id. */
    public Package createOrUpdatePackage(Package pkg) {
        if (pkg.getId() == null) {
            return post("api/packages", pkg, Package.class);
        }
        put("api/packages/{id}", pkg, pkg.getId());
        return pkg;
    }

    public void deletePackageById(String id) {
        delete("api/packages/{id}", id);
    }

    public OperationInfo importPackage(String path, ResolutionMode resolutionMode) {
        return post("api/packages/import?resolutionMode={mode}", zip(path), OperationInfo.class, resolutionMode);
    }

    /** What importPackage would do, without storing anything. */
    public OperationInfo validatePackage(String path, ResolutionMode resolutionMode) {
        return post("api/packages/validate?resolutionMode={mode}", zip(path), OperationInfo.class, resolutionMode);
    }

    public OperationInfo validateExport(String id) {
        return get("api/packages/{id}/validate", OperationInfo.class, id);
    }

    /** Writes the package's zip to dir/name and returns that file. */
    public File getPackageAsZipFile(String id, String dir, String name, SecureValueOperationType secureValueOperation)
            throws IOException {
        byte[] zip = get("api/packages/{id}/zip?secureValueOperation={secure}", byte[].class, id, secureValueOperation);
        File file = new File(dir, name);
        FileUtils.writeByteArrayToFile(file, zip);
        return file;
    }

    private static MultiValueMap<String, Object> zip(String path) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
        parts.add("file", new FileSystemResource(path));
        return parts;
    }
}
