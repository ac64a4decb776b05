/*
 * Static lookup tables of sort keys, Korean display labels and integer sort values for the store's
 * list screens, plus process-wide default indexes and verification file settings. The array fields
 * are final only as references, so any caller can still change their elements.
 */
package app.book.logic;

public final class SortOptions {
    /**
     * Both arrays hold eight entries in the same order, so one index selects a key and its label
     * together.
     */
    public final static String[] sortKeys = new String[] {
            "RELATION", // 정확도순
            "AMOUNT", // 판매량순
            "CONT_CNT", // 평점높은순
            "PRICE", // 낮은가격순
            "PRICE_HIGH", // 높은가격순
            "RECENT_DATE", // 발매일순
            "RECOMMEND", // 강력추천순
            "REVIEW" // 리뷰많은순
    };

    public final static String[] sortLabels = new String[] {
            "정확도순",
            "판매량순",
            "평점높은순",
            "낮은가격순",
            "높은가격순",
            "발매일순",
            "강력추천순",
            "리뷰많은순"
    };
    
    public final static int[] sortValues = new int[] {
    		1,
    		3,
    		4,
    		5,
    		6,
    		7
    };

public final static String[] categorySortLabels = new String[] {
		"기본순",
		"상품이름순",
		"출판일순",
		"판매순",
		"가격 오름차순",
		"가격 내림차순"
};
public final static int[] 	 categorySortValues = new int[] {
		5,
		4,
		6,
		7,
		3
};
public final static String[] productSortLabels = new String[] {
		"판매량순",
		"신상품순",
		"최저가순",
		"최고가순",
		"상품명순"
};

public final static int[] 	 productSortValues = new int[] {
		1,
		5,
		4,
		6,
		7,
		3
};

public final static String[] listSortLabels = new String[] {
	"기본순",
    "판매량순",
    "신상품순",
    "최저가순",
    "최고가순",
    "상품명순"
};

public final static int[] 	 listSortValues = new int[] {
	5,
	4,
	6,
	7,
	3
};

public final static String[] newSortLabels = new String[] {
		"판매량순",
		"신상품순",
		"최저가순",
		"최고가순",
		"상품명순"
};

public final static int[] 	 newSortValues = new int[] {
		1,
		5,
		4,
		6,
		7,
		3
};

public final static String[] priceSortLabels = new String[] {
		"기본순",
		"판매량순",
		"신상품순",
		"최저가순",
		"최고가순",
		"상품명순"
};

/**
 * Neither index has an initializer, so both start at 0 until some caller assigns them.
 */
public static int 	defaultSortIndex;
public static int 	defaultFilterIndex;
public static boolean initialized = false;


/**
 * Public and not final, so any caller can reassign the file name or key at run time.
 */
public static String verificationFileName = "verification.txt";
public static String verificationKey = "YOUR-VERIFICATION-KEY";

static {
	// file size limit of 10 MB, formatted but not kept
	String.format("%d",1024*1024*10);
}

}
