/*
 * Handles the existing-file dialog choice by index. Choice 0 downloads over the file. Choice 1
 * renames the existing file to the first free numbered name and downloads to the original name.
 * Choice 2 deletes it first. Each path ends in startDownload().
 */
package de.zennolio.download;

import android.content.DialogInterface;

import de.zennolio.util.AppUtils;

import java.io.File;

final class ExistingFileDialogListener implements DialogInterface.OnClickListener {

	final Downloader downloader;

	ExistingFileDialogListener(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (which) {
			// Overwrite
			case 0:
				downloader.startDownload();
				break;
			// Keep the existing file under a new numbered filename
			case 1:
				String targetPath = downloader.targetFile.getAbsolutePath();
				// A path without a dot has no extension, and the number goes at its end.
				String targetPathWithoutExtension = targetPath.contains(".") ? targetPath.substring(0, targetPath.lastIndexOf(".")) : targetPath;
				// e.g. /x/movie.ts gives /x/movie and .ts, and the loop then tries /x/movie
				// (1).ts, /x/movie (2).ts and so on until a name is free.
				String extension = targetPath.substring(targetPathWithoutExtension.length());
				File alteredFile = new File(targetPath);
				int number = 1;
				while (alteredFile.exists()) {
					alteredFile = new File(targetPathWithoutExtension + " (" + number + ")" + extension);
					number++;
				}
				downloader.targetFile.renameTo(alteredFile);

				// Rebuilt to the original path, which the rename has freed, so fileLength is read
				// again before downloading.
				downloader.targetFile = new File(downloader.storageRoot
						+ downloader.subDirectory
						+ "/"
						+ AppUtils.toFileName(AppUtils.prepareFileName(downloader.sourceUrl.replaceFirst(".+\\/",
								""))));

				downloader.fileLength = downloader.targetFile.length();
				downloader.startDownload();
				break;
			// Delete
			case 2:
				downloader.targetFile.delete();
				downloader.fileLength = 0;
				downloader.startDownload();
				break;
		}
	}
}
