/*
 * Builds a downloadable PDF of Code 128 barcodes for chosen bundles or master bundles.
 * generateBarcodes loads the rows by id through the DAO that matches the artifact type and
 * collects label-to-barcode pairs in load order. It then writes each label as a paragraph followed
 * by its barcode image into an in-memory document and returns the bytes as an attachment named
 * barcodes.pdf.
 */
package com.wellevex.service;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfWriter;
import com.wellevex.dao.ctp.BundleDAO;
import com.wellevex.dao.ctp.MasterBundleDAO;
import com.wellevex.model.ctp.Bundle;
import com.wellevex.model.ctp.InventoryArtifactType;
import com.wellevex.model.ctp.MasterBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class BarcodeService {
	/** The artifact type of the master bundles, which are no inventory artifact. */
	public static final String MASTER_BUNDLE = "MASTER_BUNDLE";

	private final BundleDAO bundleDAO;
	private final MasterBundleDAO masterBundleDAO;

	public BarcodeService(BundleDAO bundleDAO, MasterBundleDAO masterBundleDAO) {
		this.bundleDAO = bundleDAO;
		this.masterBundleDAO = masterBundleDAO;
	}

	/**
	 * A PDF download with one Code 128 barcode per artifact, labelled with the artifact's id.
	 */
	public ResponseEntity<InputStreamResource> generateBarcodes(List<Long> ids, String artifactType) {
		// <Label, Barcode>
		Map<String, String> barcodes = new LinkedHashMap<>();
		// The type string must match exactly; anything other than BUNDLE or MASTER_BUNDLE throws
		// before any PDF work starts.
		if (InventoryArtifactType.BUNDLE.name().equals(artifactType)) {
			for (Bundle bundle : bundleDAO.findByIds(ids))
				barcodes.put("Bundle " + bundle.getId(), bundle.getBarcode());
		} else if (MASTER_BUNDLE.equals(artifactType)) {
			for (MasterBundle masterBundle : masterBundleDAO.findByIds(ids))
				barcodes.put("Master Bundle " + masterBundle.getId(), masterBundle.getBarcode());
		} else {
			throw new RuntimeException("Unknown artifact type: " + artifactType);
		}

		// The writer is bound to the stream before open, and close finishes the PDF before its
		// bytes are read, so this order must stay.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, out);
		document.open();
		// The LinkedHashMap keeps the DAO's order; labels carry the id, so a repeated id would
		// leave one entry.
		for (Map.Entry<String, String> entry : barcodes.entrySet()) {
			Barcode128 barcode = new Barcode128();
			barcode.setCode(entry.getValue());
			document.add(new Paragraph(entry.getKey()));
			// Null colours give the default black bars, and the barcode's code is drawn as text
			// beneath it.
			document.add(barcode.createImageWithBarcode(writer.getDirectContent(), null, null));
		}
		document.close();

		return ResponseEntity.ok()
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=barcodes.pdf")
				.contentType(MediaType.APPLICATION_PDF)
				.body(new InputStreamResource(new ByteArrayInputStream(out.toByteArray())));
	}
}
