/*
 * Stores documents that are moving through approval, and pages them per company. Each row holds a
 * document id, an action text, an approval status id, an optional user and a required company.
 * getPage builds a raw company filter, adds an optional substring search on docid and sorts
 * through orderClause. getDocsList returns the first page of getPage.
 */
package models.approval;

import io.ebean.DB;
import io.ebean.Model;
import io.ebean.PagedList;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import models.Company;
import models.users.User;

@Entity
@Table(name = "approval_docip")
public class DocsInProcess extends Model {

    @Id
    @Column(name = "id")
    private int id;

    /**
     * optional = true lets a row have no user, while the company link below is required.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "userid", referencedColumnName = "userid")
    private User user;

    @Column(name = "action")
    private String action;

    @Column(name = "docid")
    private String docId;

    /**
     * A plain number, not a mapped relation to a status entity.
     */
    @Column(name = "appstatusid")
    private int appStatusId;

    @ManyToOne(optional = false)
    @JoinColumn(name = "company", referencedColumnName = "companyid")
    private Company company;

    /**
     * Paging Reader Data Table
     *
     * @param comp
     * @param search
     * @param page
     * @param pagelimit
     * @param sortBy
     * @param order
     * @return
     */
    public static PagedList<DocsInProcess> getPage(Company comp, String search, int page, int pagelimit, String sortBy, String order) {

        // A null company keeps the always-true filter 1=1, so rows of every company are paged.
        // Otherwise the numeric company id is inlined: company 7 with search INV gives "company =
        // 7 AND docid like ?" bound to "%INV%". Pages are 1-based, so page 2 with limit 25 starts
        // at row 25.
        String orderBy = orderClause(sortBy, order);
        int companyid = 0;
        String addWhere = "1=1";
        if (comp != null) {
            companyid = comp.getId();
            addWhere = "company = " + companyid;
        }
        PagedList<DocsInProcess> query;
        // search must not be null. An empty string applies only the company filter.
        if (search.isEmpty()) {
            query = DB.find(DocsInProcess.class)
                    .where()
                    .raw(addWhere)
                    .order(orderBy)
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit)
                    .findPagedList();
        } else {
            // The wrapped term matches the document id anywhere.
            query = DB.find(DocsInProcess.class)
                    .where()
                    .raw(addWhere + " AND docid like ?", "%" + search + "%")
                    .order(orderBy)
                    .setFirstRow((page - 1) * pagelimit)
                    .setMaxRows(pagelimit)
                    .findPagedList();
        }
        return query;
    }

    /**
     * Same rule as in ApprovalUserMapStep: sortBy must look like a possibly dotted identifier, or
     * IllegalArgumentException is thrown. Only "desc" in any case sorts descending, and anything
     * else sorts ascending.
     */
    private static String orderClause(String sortBy, String order) {
        if (sortBy == null || !sortBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid sort column: " + sortBy);
        }
        String direction = "desc".equalsIgnoreCase(order) ? "desc" : "asc";
        return sortBy + " " + direction;
    }

    /**
     * Search and Get Documents List
     *
     * @param comp
     * @param searchStr
     * @return
     */
    public static List<DocsInProcess> getDocsList(Company comp, String searchStr) {
        // Returns at most 150 documents: the first page, sorted by id ascending, in a new list. A
        // null company spans all companies, and searchStr must not be null.
        List<DocsInProcess> returnList = new ArrayList<>();

        PagedList<DocsInProcess> docs = getPage(comp, searchStr, 1, 150, "id", "asc");
        List<DocsInProcess> listall = docs.getList();
        for (int i = 0; i < listall.size(); i++) {
            DocsInProcess doc = listall.get(i);
            returnList.add(doc);
        }
        return returnList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getAppStatusId() {
        return appStatusId;
    }

    public void setAppStatusId(int appStatusId) {
        this.appStatusId = appStatusId;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

}
