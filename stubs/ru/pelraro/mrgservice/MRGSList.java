// Stand-in for MRGS's list type (the maker's services SDK): a plain list.
package ru.pelraro.mrgservice;

import java.util.ArrayList;

public class MRGSList extends ArrayList<Object> {
}
