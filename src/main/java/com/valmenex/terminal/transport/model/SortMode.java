/*
 * Orders for FileUtils.sortFiles: by size or name, hiding or showing dot-names.
 */
package com.valmenex.terminal.transport.model;

public enum SortMode {
    Size_hide,
    Size_show,
    Abc_hide,
    Abc_show,
}
