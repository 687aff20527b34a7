package is.talvinix.verktakanet;

public final class R {
    private R() {}

    public static final class drawable {
        public static int vn_logo;

        private drawable() {}

        static {
            vn_logo = 0x7f040028;
        }
    }

    public static final class mipmap {
        public static int ic_launcher;

        private mipmap() {}

        static {
            ic_launcher = 0x7f080000;
        }
    }

    public static final class string {
        public static int active;
        public static int app_name;
        public static int app_version;
        public static int budget;
        public static int cancel;
        public static int choose_plan;
        public static int clients;
        public static int clock_in;
        public static int clock_out;
        public static int closed;
        public static int credit;
        public static int dashboard;
        public static int done;
        public static int email;
        public static int employees;
        public static int error_generic;
        public static int error_login;
        public static int expenses;
        public static int hours_month;
        public static int input_vat;
        public static int invoices;
        public static int language;
        public static int loading;
        public static int location_needed;
        public static int login;
        public static int login_eid;
        public static int login_title;
        public static int logout;
        public static int more;
        public static int name;
        public static int net_sales;
        public static int new_client;
        public static int no_data;
        public static int offline;
        public static int open;
        public static int open_invoices;
        public static int open_projects;
        public static int output_vat;
        public static int paid;
        public static int password;
        public static int phone;
        public static int projects;
        public static int quotes;
        public static int revenue;
        public static int save;
        public static int tickets;
        public static int timeclock;
        public static int to_pay;
        public static int trial_ends;
        public static int trial_ends_one;
        public static int trial_expired;
        public static int unpaid;
        public static int vat;
        public static int vat_note;
        public static int workorders;

        private string() {}

        static {
            active = 0x7f090000;
            app_name = 0x7f090002;
            app_version = 0x7f090003;
            budget = 0x7f090004;
            cancel = 0x7f09000c;
            choose_plan = 0x7f09000d;
            clients = 0x7f09000e;
            clock_in = 0x7f09000f;
            clock_out = 0x7f090010;
            closed = 0x7f090013;
            credit = 0x7f090026;
            dashboard = 0x7f090027;
            done = 0x7f09002a;
            email = 0x7f09002c;
            employees = 0x7f09002d;
            error_generic = 0x7f09002e;
            error_login = 0x7f09002f;
            expenses = 0x7f090030;
            hours_month = 0x7f090031;
            input_vat = 0x7f090034;
            invoices = 0x7f090035;
            language = 0x7f090036;
            loading = 0x7f090037;
            location_needed = 0x7f090038;
            login = 0x7f090039;
            login_eid = 0x7f09003a;
            login_title = 0x7f09003b;
            logout = 0x7f09003c;
            more = 0x7f090075;
            name = 0x7f090076;
            net_sales = 0x7f090078;
            new_client = 0x7f090079;
            no_data = 0x7f09007a;
            offline = 0x7f09007d;
            open = 0x7f09007f;
            open_invoices = 0x7f090080;
            open_projects = 0x7f090081;
            output_vat = 0x7f090082;
            paid = 0x7f09007e;
            password = 0x7f090083;
            phone = 0x7f090084;
            projects = 0x7f090085;
            quotes = 0x7f090086;
            revenue = 0x7f090089;
            save = 0x7f09008a;
            tickets = 0x7f090090;
            timeclock = 0x7f090091;
            to_pay = 0x7f090092;
            trial_ends = 0x7f090095;
            trial_ends_one = 0x7f090096;
            trial_expired = 0x7f090097;
            unpaid = 0x7f090098;
            vat = 0x7f090099;
            vat_note = 0x7f09009a;
            workorders = 0x7f09009b;
        }
    }

    public static final class style {
        public static int Theme_VerktakaNet;

        private style() {}

        static {
            Theme_VerktakaNet = 0x7f0a0008;
        }
    }
}
