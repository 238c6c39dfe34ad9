-- Schema of the back office's PostgreSQL database (psql -d <dbname> -f schema.sql).

CREATE TABLE license (
    idlicense text PRIMARY KEY,
    produk text,
    cust text,
    jenis text,
    tglstart date,
    tglfinish date,
    ver text
);

CREATE TABLE notaris (
    idnotaris text PRIMARY KEY,
    nama text,
    alamat text,
    kota text,
    telp text,
    fax text,
    email text,
    status text,
    auto_order_selesai text,
    admkeu text,
    kwihapus text,
    invnoganti text
);

CREATE TABLE profil (
    nik text PRIMARY KEY,
    nama text,
    alamat text,
    telp text,
    status text,
    jabatan text
);

CREATE TABLE login (
    nik text,
    username text PRIMARY KEY,
    password text,
    status text
);

CREATE TABLE kategoricust (
    idkategoricust text PRIMARY KEY,
    nama text
);

CREATE TABLE rekening (
    idrekening text PRIMARY KEY,
    rekening text,
    nama text,
    norek text
);

CREATE TABLE orderkerja (
    idorder text PRIMARY KEY,
    nomor text,
    tgl date,
    nama text,
    alamat text,
    keterangan text,
    tglselesai date,
    petugas text,
    ketkirim text,
    tglkirim date,
    penerima text,
    kategori text,
    bayar text,
    petugasinput text,
    status text,
    waktu timestamp,
    petugas1 text
);

CREATE TABLE kerja (
    idkerja text,
    peringkat integer,
    kerja text,
    idorder text,
    petugas text,
    status text,
    tglmulai date,
    tglselesai date,
    tglselesai1 date,
    kategori text,
    keterangan text,
    lama integer,
    acuan integer,
    jkerja text,
    petugas1 text,
    waktu timestamp,
    PRIMARY KEY (idorder, idkerja)
);

CREATE TABLE draftorder (
    iddraftorder text PRIMARY KEY,
    draftorder text,
    frek integer
);

CREATE TABLE draftkerja (
    iddraftkerja text,
    peringkat integer,
    kerja text,
    draftorder text,
    kategori text,
    petugas text,
    tglmulai text,
    tglselesai integer,
    PRIMARY KEY (draftorder, iddraftkerja)
);

CREATE TABLE followup (
    idfollowup text PRIMARY KEY,
    idorder text,
    idkerja text,
    ket text,
    petugas1 text,
    waktu timestamp
);

CREATE TABLE covernote (
    idcovernote text PRIMARY KEY,
    tgl date,
    nomor text,
    tglselesai date,
    idorder text,
    status timestamp
);

CREATE TABLE skmht (
    idskmht text PRIMARY KEY,
    tgl date,
    nomor text,
    tglselesai date,
    idorder text,
    status timestamp
);

CREATE TABLE berkas (
    idberkas text PRIMARY KEY,
    nama text,
    kerja text,
    idorder text,
    posisi text
);

CREATE TABLE serahterima (
    idserahterima text PRIMARY KEY,
    tglserah timestamp,
    ptgsserah text,
    tglterima timestamp,
    ptgsterima text,
    idorder text
);

CREATE TABLE serahterimaberkas (
    idserahterima text,
    idberkas text,
    peringkat integer,
    posisi text,
    PRIMARY KEY (idserahterima, idberkas)
);

CREATE TABLE ttb (
    idttb text PRIMARY KEY,
    idorder text,
    ktgr text,
    nom text,
    tgl date,
    nama text,
    ket text,
    ptgs text,
    tglterima date,
    penerima text,
    myfile text
);

CREATE TABLE agenda (
    idagenda text PRIMARY KEY,
    nama text,
    mulaitgl date,
    mulaijam text,
    petugas text
);

CREATE TABLE contact (
    idc text PRIMARY KEY,
    nama text,
    lahirtgl date
);

CREATE TABLE materai (
    idmaterai text PRIMARY KEY,
    tgl date,
    jenis text,
    petugas text,
    keterangan text,
    qty integer
);

CREATE TABLE admnotariil (
    idadm text PRIMARY KEY,
    nomor integer,
    tgl date,
    akta text,
    petugas text,
    jam text,
    xcreated timestamp,
    idorder text,
    tglreminder date,
    statusreminder date
);

CREATE TABLE admnotariilpenghadap (
    idadm text,
    peringkat integer,
    nama text,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp
);

CREATE TABLE admlegalisasipenghadap (
    idadm text,
    peringkat integer,
    nama text,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp
);

CREATE TABLE admwaarmerkingpenghadap (
    idadm text,
    peringkat integer,
    nama text,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp
);

CREATE TABLE admppat (
    idppat text PRIMARY KEY,
    nomor text,
    tgl date,
    akta text,
    pihak1 text,
    pihak2 text,
    jno text,
    letak text,
    luast text,
    luasb text,
    harga text,
    nop text,
    njop text,
    ssptgl date,
    ssprp text,
    ssbtgl date,
    ssbrp text,
    ket text,
    petugas text,
    waktu timestamp,
    idorder text
);

CREATE TABLE admlegalisasi (
    idadm text PRIMARY KEY,
    nomor integer,
    tgl date,
    sifat text,
    petugas text,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp,
    idorder text
);

CREATE TABLE admwaarmerking (
    idadm text PRIMARY KEY,
    nomor integer,
    tgl date,
    tglsurat date,
    sifat text,
    petugas text,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp,
    idorder text
);

CREATE TABLE penawaranharga (
    idpenawaran text PRIMARY KEY,
    nomor text,
    nama text,
    petugas text,
    waktu timestamp
);

CREATE TABLE penawaranharga_item (
    idpenawaran text,
    peringkat integer,
    iditem text,
    item text,
    nilai numeric,
    PRIMARY KEY (idpenawaran, iditem)
);

CREATE TABLE acc (
    idacc text PRIMARY KEY,
    tgl date,
    jenis text,
    keterangan text,
    nilai numeric,
    petugas text,
    cek text,
    waktu timestamp,
    kategori text
);

CREATE TABLE titip (
    idtitip text PRIMARY KEY,
    idorder text,
    jenis text,
    tgl date,
    nilai numeric,
    waktu timestamp,
    keterangan text,
    nama text,
    kategori text,
    status text
);

CREATE TABLE biaya (
    idbiaya text PRIMARY KEY,
    idorder text,
    jenis text,
    tgl date,
    nilai numeric,
    waktu timestamp,
    keterangan text,
    nama text,
    jenisp text,
    nobiaya text,
    status text
);

CREATE TABLE kwitansibayar (
    idkwitansibayar text PRIMARY KEY,
    idorder text,
    jenis text,
    tgl date,
    nilai numeric,
    waktu timestamp,
    keterangan text,
    nama text,
    jenisp text,
    nokwitansibayar text,
    status text
);

CREATE TABLE kwitansi (
    idkwitansi text PRIMARY KEY,
    nokwitansi text,
    tgl date,
    kategori text,
    penerima text,
    petugas text,
    jumlah numeric,
    waktu timestamp,
    idorder text,
    diskon numeric,
    keterangan text,
    rekening text,
    status text
);

CREATE TABLE kwitansiisi (
    kwitansi text,
    item text,
    peringkat integer,
    nilai numeric,
    waktu timestamp,
    item2 text
);

CREATE TABLE accgaji (
    idacc text PRIMARY KEY,
    gajipokok numeric,
    bonusorder numeric,
    uangmakan numeric,
    uangtransport numeric,
    jabatan1 text,
    tunjanganjabatan1 numeric,
    jabatan2 text,
    tunjanganjabatan2 numeric,
    jabatan3 text,
    tunjanganjabatan3 numeric,
    jabatan4 text,
    tunjanganjabatan4 numeric,
    jabatan5 text,
    tunjanganjabatan5 numeric,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp
);

CREATE TABLE accgaji_staff (
    idacc text PRIMARY KEY,
    tgl date,
    petugas text,
    gajipokok numeric,
    bonusorderket text,
    bonusorder numeric,
    jabatan text,
    tunjanganjabatan numeric,
    status text,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp
);

CREATE TABLE accgaji_umtransport_staff (
    idacc text PRIMARY KEY,
    tgl date,
    tgl1 date,
    tgl2 date,
    petugas text,
    ket text,
    uangmakan numeric,
    uangtransport numeric,
    xcreated timestamp,
    xmodified timestamp,
    xdeleted timestamp
);

CREATE TABLE draft_invoice (
    iddraft text PRIMARY KEY,
    draft text,
    frek integer
);

CREATE TABLE draft_invoice_item (
    iddraft text PRIMARY KEY,
    invoice text,
    peringkat integer,
    item text,
    nilai numeric
);

CREATE TABLE acc_draft_pengeluaran_bulanan (
    idt text PRIMARY KEY,
    nama text,
    nilai numeric
);

CREATE TABLE history (
    idhistory text,
    waktu timestamp,
    keterangan text,
    petugas text
);

CREATE TABLE journal (
    idjournal text PRIMARY KEY,
    akun text,
    idtrans text,
    idakun text,
    tgl date,
    keterangan text,
    nilai numeric,
    ktgrkas text,
    petugas text,
    waktu timestamp
);
